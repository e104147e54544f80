/*
 * Asks the video server how many entries are queued ahead and reports the answer to
 * QueryQueueCountAction. handler builds the session URL, tags the Parameter with a function
 * number, and posts it synchronously. It decodes the reply with the configured charset, reads the
 * error code, and calls transferAction with OK and the count, NETWORK_ERROR, SERVER_ERROR or
 * INTERNAL_ERROR.
 */
package com.jalvirex.mobile.video.requests;

import android.os.Bundle;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.core.cache.DataCache;
import com.jalvirex.adf.core.cache.MemberCache;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.video.actions.QueryQueueCountAction;
import com.mirerio.constants.ActionConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询前面排队数
 */
public class QueryQueueCountRequest implements CallBack.SchedulerCallBack {

	/**  获取数据缓存 */
	private MemberCache mCache;
	private String mUrl;
	private byte[] mBuff;
	private Parameter mParam;
	/**  后台请求返回的结果 */
	private String mResult;
	private int errorCode;
	private String errorMessage;

	/**
	 * 构造函数
	 * @param param
	 */
	public QueryQueueCountRequest(Parameter param) {
		mCache = DataCache.getInstance().getCache();
		mUrl = null;
		mBuff = null;
		mParam = param;
	}

	@Override
	public void handler(MessageAction messageAction) {
		StringBuffer urlBuf = new StringBuffer(ConfigStore.getConfigValue("system", "VIDEO_SERVER_URL").replace("?", ""));
		// The base URL loses every '?' and then gains ';jsessionid=', the trimmed session and a
		// trailing '?', so 'base?' becomes 'base;jsessionid=ABC?'. This runs outside the try, so a
		// failure here is not turned into INTERNAL_ERROR.
		urlBuf.append(";jsessionid=").append(mParam.getString("jsessionid").toString().trim()).append("?");
		mUrl = urlBuf.toString();

		// 设置功能号
		mParam.addParameter("funcNo", "501586");

		// 创建Action，用于执行UI显示
		QueryQueueCountAction action = new QueryQueueCountAction();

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
					// A missing snake_case key switches both reads to the camelCase keys. If those
					// fail as well, the outer catch reports INTERNAL_ERROR.
					errorCode = robj.getInt("error_no");
					errorMessage = robj.getString("error_info");
				} catch (Exception e) {
					errorCode = robj.getInt("errorNo");
					errorMessage = robj.getString("errorInfo");
				}

				if (errorCode == 0) {
					Bundle bundle = new Bundle();
					JSONArray result = robj.getJSONArray("results");
					JSONObject first = result.getJSONObject(0);
					// The count is passed as the server's string, with no conversion. A missing
					// count, missing results or an empty array throws and becomes INTERNAL_ERROR.
					bundle.putString("count", first.getString("count"));
					messageAction.transferAction(ActionConstant.OK, bundle, action.update());
				} else {
					// -110 and -111 get the same NETWORK_ERROR with no bundle as an empty response
					// body. Any other nonzero code goes out as SERVER_ERROR with error_code and
					// msg.
					if (-110 == errorCode || -111 == errorCode) {
						Logger.info(QueryQueueCountRequest.class, "获取数据失败");
						messageAction.transferAction(ActionConstant.NETWORK_ERROR, null, action.update());
						return;
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("error_code", String.valueOf(errorCode));
						bundle.putString("msg", errorMessage);
						messageAction.transferAction(ActionConstant.SERVER_ERROR, bundle, action.update());
						return;
					}
				}
			} else {
				Logger.info(QueryQueueCountRequest.class, "获取数据失败");
				messageAction.transferAction(ActionConstant.NETWORK_ERROR, null, action.update());
			}

		} catch (Exception e) {
			Logger.info(QueryQueueCountRequest.class, "异常", e);
			messageAction.transferAction(ActionConstant.INTERNAL_ERROR, null, action.update());
		}
	}
}
