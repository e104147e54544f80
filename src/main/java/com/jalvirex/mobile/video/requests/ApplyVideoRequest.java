/*
 * Sends one video-service call (funcNo 501570) and reports the outcome to MessageAction as OK,
 * NETWORK_ERROR or SERVER_ERROR, along with ApplyVideoAction's update(). The session id from the
 * caller's Parameter goes into the URL path, and the response JSON's error code picks the result.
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
import com.jalvirex.mobile.video.actions.ApplyVideoAction;
import com.mirerio.constants.ActionConstant;

import org.json.JSONObject;

public class ApplyVideoRequest implements CallBack.SchedulerCallBack
{
	
	private MemberCache mCache = DataCache.getInstance().getCache();
	private String mUrl = null;
	private byte[] mBuff = null;
	private Parameter mParam = null;
	private String mResult;
	private int errorCode;
	private String errorMessage;

	public ApplyVideoRequest(Parameter param)
	{
		mParam = param;
	}
	
	@Override
	public void handler(MessageAction messageAction)
	{
		String url = ConfigStore.getConfigValue("system", "VIDEO_SERVER_URL");
		// Every '?' is removed, not only a trailing one. A configured "base?" with session X
		// becomes "base;jsessionid=X?".
		url = url.replace("?", "");
		mUrl = url+";jsessionid="+mParam.getString("jsessionid")+"?";
		
		// This writes into the caller's Parameter object, so the funcNo stays on it after the
		// call.
		mParam.addParameter("funcNo", "501570");
		ApplyVideoAction action = new ApplyVideoAction();
		try
		{
			FaceHttpRequest httpRequest = new FaceHttpRequest();
			mBuff = httpRequest.post(mUrl, mParam);
			if (mBuff == null)
			{
				Logger.info(ApplyVideoRequest.class, "获取数据失败");
				messageAction.transferAction(ActionConstant.NETWORK_ERROR,null,action.update());
			}
			else
			{
				mResult = new String(mBuff, ConfigStore.getConfigValue("system", "CHARSET"));
				JSONObject json = new JSONObject(mResult);
				// If either error_no or error_info is missing, both values are read from the
				// camelCase keys instead. If those are missing too, the outer catch reports
				// NETWORK_ERROR.
				try{
					errorCode = json.getInt("error_no");
					errorMessage = json.getString("error_info");
				}catch(Exception e){
					errorCode = json.getInt("errorNo");
					errorMessage = json.getString("errorInfo");
				}
				
        		if(errorCode == 0)
        		{
        			messageAction.transferAction(ActionConstant.OK,null,action.update());
        		}
        		else if(-110 == errorCode || -111 == errorCode) 
        		{
        			Logger.info(ApplyVideoRequest.class, "获取数据失败");
    				messageAction.transferAction(ActionConstant.NETWORK_ERROR,null,action.update());
        		}
        		else
        		{
        			Bundle data = new Bundle();
        			data.putString("error_code", String.valueOf(errorCode));
        			data.putString("msg", errorMessage);
    				messageAction.transferAction(ActionConstant.SERVER_ERROR,data,action.update());
        		}
			}
		}
		catch (Exception e)
		{
			Logger.info(ApplyVideoRequest.class, "异常", e);
			messageAction.transferAction(ActionConstant.NETWORK_ERROR,null,action.update());
		}
	}
}
