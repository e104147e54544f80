/*
 * Sends a logout call to the video server synchronously and stores the reply's error code and
 * message in fields, without passing any outcome to the MessageAction. flag counts how many times
 * handler has run. errorCode stays -1 until a reply is parsed, so a caller that reads it
 * afterwards can tell whether a parsed reply arrived.
 */
package com.jalvirex.mobile.video.requests;

import android.util.Log;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.core.cache.DataCache;
import com.jalvirex.adf.core.cache.MemberCache;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;

import org.json.JSONObject;

public class LogoutRequest implements CallBack.SchedulerCallBack {

	/** 用户信息缓存 */
	private MemberCache mCache;
	private String mUrl;
	public int flag;

	private byte[] mBuff;
	private Parameter mParam;
	/** 后台请求返回的结果 */
	private String mResult;
	/**
	 * Public so callers can read it after handler returns. A null body, an unsupported charset or
	 * unparseable JSON leaves it unchanged.
	 */
	public int errorCode = -1;
	private String errorMessage;

	/**
	 * 构造函数
	 * @param param
	 */
	public LogoutRequest(Parameter param) {
		mCache = DataCache.getInstance().getCache();
		mUrl = null;
		mBuff = null;
		mParam = param;
	}

	@Override
	public void handler(MessageAction messageAction) {
		Log.e("LogoutRequest", "LogoutRequest被请求");
		flag++;
		StringBuffer urlBuf = new StringBuffer(ConfigStore.getConfigValue("system", "VIDEO_SERVER_URL").replace("?", ""));
		urlBuf.append(";jsessionid=").append(mParam.getString("jsessionid").toString().trim()).append("?");
		mUrl = urlBuf.toString();

		// 设置功能号
		mParam.addParameter("funcNo", "501596");


		try {
			// 创建HTTP请求对象
			FaceHttpRequest request = new FaceHttpRequest();

			// 通过POST方式发送HTTP请求
			mBuff = request.post(mUrl, mParam);

			// 验证返回数据
			if (null != mBuff) {
				// 返回Json格式的报文
				mResult = new String(mBuff, ConfigStore.getConfigValue("system", "CHARSET"));

				// 转换为Json对象
				JSONObject robj = new JSONObject(mResult);

				try {
					// The snake_case keys are tried first and the camelCase keys second, as in the
					// other requests. Any failure here is only logged.
					errorCode = robj.getInt("error_no");
					errorMessage = robj.getString("error_info");
				} catch (Exception e) {
					errorCode = robj.getInt("errorNo");
					errorMessage = robj.getString("errorInfo");
				}
			} else {
				Logger.info(LogoutRequest.class, "获取数据失败");
			}

		} catch (Exception e) {
			Logger.info(LogoutRequest.class, "异常", e);
		}
	}
}
