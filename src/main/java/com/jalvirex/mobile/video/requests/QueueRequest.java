/*
 * Asks the video server for queue state asynchronously and delivers the outcome to an
 * OfflineVideoActivity.QueueCallBack given by the caller. handler only tags the Parameter, builds
 * the URL and starts the post. The anonymous ResponseCallBack later decodes the body as UTF-8,
 * reads the error fields, and on success hands upload_flag, queue_index and the message to
 * handleResult. Failures reach callback.exception with a short text. The -110/-111 and
 * server-error cases are also forwarded to the MessageAction through UploadVideoAction.
 */
package com.jalvirex.mobile.video.requests;

import android.os.Bundle;
import android.util.Log;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.invocation.http.ResponseCallBack;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.video.actions.UploadVideoAction;
import com.jalvirex.mobile.video.activities.OfflineVideoActivity;
import com.mirerio.constants.ActionConstant;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询视频排队状态，结果通过回调返回
 */
public class QueueRequest implements CallBack.SchedulerCallBack {

	private String mUrl;
	private byte[] mBuff;
	private Parameter mParameter;
	/** 后台请求返回的结果 */
	private String mResult;
	private int errorCode;
	private String errorMessage;
	private OfflineVideoActivity.QueueCallBack callback;

	public QueueRequest(Parameter mParameter, OfflineVideoActivity.QueueCallBack callback) {
		mUrl = null;
		mBuff = null;
		this.mParameter = mParameter;
		this.callback=callback;
	}

	@Override
	public void handler(final MessageAction messageAction) {

		FaceHttpRequest fhr = new FaceHttpRequest();
		// 创建Action，用于执行UI显示
		final UploadVideoAction action = new UploadVideoAction();

		mParameter.addParameter("funcNo", "501990");
		StringBuffer urlBuf = new StringBuffer(ConfigStore.getConfigValue(
				"system", "VIDEO_SERVER_URL").replace("?",
				""));
		urlBuf.append(";jsessionid=")
				.append(mParameter.getString("jsessionid")).append("?");
		mUrl = urlBuf.toString();

		fhr.post(mUrl, mParameter, new ResponseCallBack() {

			@Override
			public void handler(Object... args) {
				// The first argument is cast to the raw response bytes. A value of another type
				// throws ClassCastException, which is outside both catch clauses.
				byte[] result = (byte[])args[0];
				try {
					mResult = new String(result,"utf-8");
					Log.i("queuelog","result = "+mResult);

					// 转换为Json对象
					JSONObject robj = new JSONObject(mResult);

					try {
						errorCode = robj.getInt("error_no");
						errorMessage = robj.getString("error_info");
					} catch (Exception e) {
						errorCode = robj.getInt("errorNo");
						errorMessage = robj.getString("errorInfo");
					}
					if (errorCode == 0) {
						Bundle b = new Bundle();
						Log.i("queuelog","result1 = "+mResult);
						b.putString("info", errorMessage);
						// results is read as text and parsed again into an array. An empty array
						// throws JSONException and reaches the '接口异常' callback.
						String results = new JSONObject(mResult)
								.getString("results");
						JSONObject job = new JSONArray(results).getJSONObject(0);
						b.putString("upload_flag",
								job.getString("upload_flag"));
						b.putString("queue_index", job.getString("queue_index"));
                        callback.handleResult(b);
					} else
						if (-110 == errorCode || -111 == errorCode) {
						// The success path notifies only the callback, but these error paths
						// notify both the callback and the MessageAction.
						callback.exception("无网络");
						messageAction.transferAction(ActionConstant.NETWORK_ERROR, null, action.update());
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("error_code", String.valueOf(errorCode));
						bundle.putString("msg", errorMessage);
                        callback.exception("接口异常");
						messageAction.transferAction(ActionConstant.SERVER_ERROR, bundle, action.update());
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					callback.exception("接口异常");
				}
			}

			@Override
			public boolean exception(int code, Object[] params) {
                // Transport failures reach the callback with a fixed message; the library's code
                // and params are not passed on.
                callback.exception("网络错误...");
				return false;
			}
		});
	}
}
