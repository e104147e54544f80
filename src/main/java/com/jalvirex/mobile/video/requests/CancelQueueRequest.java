/*
 * Posts a queue cancellation (funcNo 501597) to the video service using the session id from the
 * Parameter. It never calls MessageAction; the outcome is left only in the public errorCode field
 * and the private errorMessage.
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

public class CancelQueueRequest implements CallBack.SchedulerCallBack{

	private MemberCache mCache = DataCache.getInstance().getCache();
	
	private String mUrl = null;
	private byte[] mBuff = null;
	private Parameter mParam = null;
	private String mResult;
	/**
	 * This stays -1 if no response came back or the call failed before a code was read. A value of
	 * 0 or a server code means a reply was parsed.
	 */
	public int errorCode = -1;
	private String errorMessage;
	
	public CancelQueueRequest(Parameter param) {
		mParam = param;
	}
	
	@Override
	public void handler(MessageAction messageAction) {
		Log.e("CancelQueueRequest", "CancelQueueRequest被请求");
		String url = ConfigStore.getConfigValue("system", "VIDEO_SERVER_URL");
		url = url.replace("?", "");
		// The session id is trimmed, so surrounding whitespace does not end up in the URL path.
		mUrl = url + ";jsessionid=" + mParam.getString("jsessionid").toString().trim() + "?";
		mParam.addParameter("funcNo", "501597");
		try
		{
			FaceHttpRequest httpRequest = new FaceHttpRequest();
			mBuff = httpRequest.post(mUrl, mParam);
			if (mBuff == null)
			{
				// A null response is only logged. errorCode keeps its previous value.
				Logger.info(CancelQueueRequest.class, "获取数据失败");
			}
			else
			{
				mResult = new String(mBuff, ConfigStore.getConfigValue("system", "CHARSET"));
				JSONObject json = new JSONObject(mResult);
				Log.e("CancelQueueRequest", mResult);
				try{
					errorCode = json.getInt("error_no");
					errorMessage = json.getString("error_info");
				}catch(Exception e){
					errorCode = json.getInt("errorNo");
					errorMessage = json.getString("errorInfo");
				}
			}
		}
		catch (Exception e)
		{
			Logger.info(CancelQueueRequest.class, "异常", e);
		}
	}

}
