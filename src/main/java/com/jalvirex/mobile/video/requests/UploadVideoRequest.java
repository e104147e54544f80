/*
 * Sends the Parameter through FaceHttpRequest.uploadTo and reports the reply to UploadVideoAction
 * through the MessageAction once the asynchronous response arrives. handler sets the function
 * number, builds the session URL, and returns right after starting the upload. The
 * ResponseCallBack decodes the bytes as UTF-8, reads the error fields under either key spelling,
 * and maps them to OK, NETWORK_ERROR or SERVER_ERROR.
 */
package com.jalvirex.mobile.video.requests;

import android.os.Bundle;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.invocation.http.ResponseCallBack;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.video.actions.UploadVideoAction;
import com.mirerio.constants.ActionConstant;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频
 */
public class UploadVideoRequest implements CallBack.SchedulerCallBack {

	private String mUrl;
	private byte[] mBuff;
	private Parameter mParameter;
	/** 后台请求返回的结果 */
	private String mResult;
	private int errorCode;
	private String errorMessage;

	public UploadVideoRequest(Parameter mParameter) {
		mUrl = null;
		mBuff = null;
		this.mParameter = mParameter;
	}

	@Override
	public void handler(final MessageAction messageAction) {

		FaceHttpRequest fhr = new FaceHttpRequest();
		// 创建Action，用于执行UI显示
		final UploadVideoAction action = new UploadVideoAction();

		mParameter.addParameter("funcNo", "501933");
		StringBuffer urlBuf = new StringBuffer(ConfigStore.getConfigValue(
				"system", "VIDEO_SERVER_URL").replace("?",
				""));
		// Every '?' is stripped from the configured base, then ';jsessionid=', the raw session
		// value and a trailing '?' are added, so 'base?' becomes 'base;jsessionid=ABC?'.
		urlBuf.append(";jsessionid=")
				.append(mParameter.getString("jsessionid")).append("?");
		mUrl = urlBuf.toString();

		fhr.uploadTo(mUrl, mParameter, new ResponseCallBack() {

			@Override
			public void handler(Object... args) {
				byte[] result = (byte[])args[0];
				try {
					mResult = new String(result,"utf-8");

					// 转换为Json对象
					JSONObject robj = new JSONObject(mResult);

					// If the snake_case keys are absent, the camelCase keys are read. If both are
					// absent, the JSONException branch below handles it.
					try {
						errorCode = robj.getInt("error_no");
						errorMessage = robj.getString("error_info");
					} catch (Exception e) {
						errorCode = robj.getInt("errorNo");
						errorMessage = robj.getString("errorInfo");
					}
					if (errorCode == 0) {
						Bundle b = new Bundle();
						// On success the server's message is the only payload; no results array is
						// read.
						b.putString("info", errorMessage);
						messageAction.transferAction(ActionConstant.OK, b, action.update());
					} else if (-110 == errorCode || -111 == errorCode) {
						messageAction.transferAction(ActionConstant.NETWORK_ERROR, null, action.update());
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("error_code", String.valueOf(errorCode));
						bundle.putString("msg", errorMessage);
						messageAction.transferAction(ActionConstant.SERVER_ERROR, bundle, action.update());
					}

				} catch (UnsupportedEncodingException e) {
					// Decoding and JSON failures are both sent with action code 4 and no bundle.
					messageAction.transferAction(4, null, action.update());
					e.printStackTrace();
				} catch (JSONException e) {
					messageAction.transferAction(4, null, action.update());
					e.printStackTrace();
				}
			}

			@Override
			public boolean exception(int code, Object[] params) {
				// The library's failure code is passed straight through as the action code.
				messageAction.transferAction(code, null, action.update());
				return false;
			}
		});
	}
}
