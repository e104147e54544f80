package com.mirerio.constants;

/**
 * Codes 0 to 5 go under "responseCode" in request results; FaceVerifyRequest may also pass -14
 * through unchanged.
 */
public interface ActionConstant {
	// 1.动作编号
	public static final int OK = 0;                // 接收数据成功并完整
	public static final int SERVER_ERROR = 1;      // 服务器错误
	public static final int NETWORK_ERROR = 2;     // 网络错误
	public static final int USER_NOT_LOGIN = 3;    // 用户未登录
	public static final int LOGIN_OTHER_PLACE = 4; // 其他地方登录
	public static final int INTERNAL_ERROR = 5;    // 其他错误
	public static final String MSG_SEAT_LEAVE = "-1";	// 坐席离开 Action
	public static final String MSG_USER_LEAVE = "-2";	// 用户离开 Action
	// 2.动作常量
	public static final String ACTION_VIDEO_RESULT = "com.jalvirex.mobile.video";	//视频结果返回
	public static final String ACTION_VERIFY_RESULT = "com.jalvirex.mobile.verify";//人脸识别结果返回

}
