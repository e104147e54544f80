/*
 * Posts function 501932 with the caller's arguments and turns the JSON reply into a result map
 * holding responseCode and, on most paths, a bundle. It then passes that map to sendMessage inside
 * a FaceVerifyAction. work runs the whole exchange synchronously; run only delegates to it so the
 * object can be handed to a thread.
 */
package com.mirerio.requests;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mirerio.action.FaceVerifyAction;
import com.mirerio.activity.MipcaActivityCapture;
import com.mirerio.base.BaseWork;
import com.mirerio.constants.ActionConstant;
import com.mirerio.constants.Function;
import com.mirerio.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceVerifyRequest extends BaseWork implements Runnable {

	private String mUrl = null;
	private byte[] mBuff = null;
	private String mResult;
	private int errorCode;
	private String errorMessage;
	HashMap<String, Object> mapResult = new HashMap<String, Object>();
	
	public FaceVerifyRequest(Context context, Map args){
		super(context,args);
	}

	@Override
	public void run() {
		work();
	}

	@Override
	public void work() {
		// Every ? is removed from the shared base URL before the session suffix is added; for
		// example, base? with id abc becomes base;jsessionid=abc?. A missing jsessionid argument
		// throws before the try, so no action is sent.
		mUrl=MipcaActivityCapture.url.replace("?", "");
		mUrl=mUrl+";jsessionid="+args.get("jsessionid").toString().trim()+"?";
		// This writes into the caller's map, and the jsessionid entry is posted as a form field
		// too.
		args.put(Function.FUNC_NO,"501932");

		try {

			// 发送请求，取得返回
			HttpRequest request = new HttpRequest();
			mBuff = request.post(this.mUrl, this.args);
			
			// 如果取得返回结果，显示
			if (mBuff != null) {

				mResult = new String(mBuff,"UTF-8");
				Log.e("501932返回结果",mResult);
				Log.i("devtag", "FaceVerifyRequest.java...work()....mResult = "+mResult);

				// 构造成JSONobject
				JSONObject jsonObject = new JSONObject(mResult);
				// Server replies use error_no and error_info; the fallback reads errorNo and
				// errorInfo, the keys used by the replies that HttpRequest builds itself.
				try {
					this.errorCode = jsonObject.getInt("error_no");
					this.errorMessage = jsonObject.getString("error_info");
				} catch (Exception e) {
					this.errorCode = jsonObject.getInt("errorNo");
					this.errorMessage = jsonObject.getString("errorInfo");
				}
				if (this.errorCode == 0) {
					Bundle bundle = new Bundle();
					// Only the first element of results is read; a missing field throws and ends
					// as INTERNAL_ERROR.
					bundle.putString("similarity", jsonObject.getJSONArray("results").getJSONObject(0).getString("similarity"));
					bundle.putString("pass_similarity", jsonObject.getJSONArray("results").getJSONObject(0).getString("pass_similarity"));
					bundle.putString("pass_flag", jsonObject.getJSONArray("results").getJSONObject(0).getString("pass_flag"));
					mapResult.put("bundle", bundle);
					// 返回信息
					mapResult.put("responseCode", ActionConstant.OK);
				} else if(-110 == this.errorCode || -111 == this.errorCode){//连接被重置或超时
					mapResult.put("responseCode", ActionConstant.NETWORK_ERROR);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("error_code", String.valueOf(this.errorCode));
					bundle.putString("msg", this.errorMessage);
                    mapResult.put("bundle", bundle);
					// Code -14 passes through as the response code; any other code, such as -119,
					// becomes SERVER_ERROR with error_code -119 in the bundle.
					mapResult.put("responseCode", -14 == this.errorCode ? -14 : ActionConstant.SERVER_ERROR);
				}
					
			}else{
				mapResult.put("responseCode", ActionConstant.NETWORK_ERROR);
			}
		}catch(Exception e){
			mapResult.put("responseCode", ActionConstant.INTERNAL_ERROR);
		}
		
		
		sendMessage(new FaceVerifyAction(mapResult));
		
		
	}
	
	
	
}
