/*
 * Handles clicks on CameraActivity's confirm and back buttons. register attaches this listener
 * only for event id 7974913. Confirm copies every activity parameter plus the file body and runs a
 * scheduler task that uploads through FaceHttpRequest to the "url" parameter. It forwards either
 * the raw response or a network error to the callback built by uploaded, which re-enables the
 * button and decides between success and a toast. Back deletes the picture and closes the
 * activity.
 */
package com.jalvirex.mobile.account.media.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.invocation.http.ResponseCallBack;
import com.jalvirex.adf.listeners.ListenerControllerAdapter;
import com.jalvirex.mobile.account.activitys.CameraActivity;
import com.jalvirex.mobile.account.phonegap.plugins.CarmeraPlugin;
import com.jalvirex.mobile.video.requests.FaceHttpRequest;
import com.mirerio.constants.ActionConstant;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 影像预览的按钮：上传影像、关闭预览
 */
public class CameraListenerController extends ListenerControllerAdapter implements View.OnClickListener {

	@Override
	public void register(int eventId, View view) {
		switch (eventId) {
		// Any other event id is ignored, and the view gets no listener.
		case 7974913:
			view.setOnClickListener(this);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		final CameraActivity activity = (CameraActivity) view.getContext();
		switch (view.getId()) {
		case CameraActivity.OK_BUTTON_ID:
			// Blocks a double submit; uploaded makes the button clickable again on every outcome.
			view.setClickable(false);
			final Parameter param = new Parameter();
			// Copies each key with its string value from the activity's JSON parameters into a
			// fresh Parameter.
			for (Iterator<String> keys = activity.getParameter().keys(); keys.hasNext();) {
				String key = keys.next();
				param.addParameter(key, activity.getParameter().getString(key));
			}
			param.addParameter("file", activity.getFileBody());
			activity.startTask(new CallBack.SchedulerCallBack() {
				public void handler(final MessageAction messageAction) {
					// The upload target is the "url" value copied from the activity's parameters.
					new FaceHttpRequest().uploadTo(param.getString("url"), param, new ResponseCallBack() {
						public void handler(Object... result) {
							Bundle data = new Bundle();
							// result[0] is cast to a byte array and decoded with the platform
							// default charset.
							data.putString("result", new String((byte[]) result[0]));
							messageAction.transferAction(ActionConstant.OK, data, uploaded(activity));
						}

						public boolean exception(int code, Object[] result) {
							// Passes null data, so uploaded keeps json null and shows the network
							// toast.
							messageAction.transferAction(ActionConstant.NETWORK_ERROR, null, uploaded(activity));
							return false;
						}
					});
				}
			});
			break;
		case CameraActivity.BACK_BUTTON_ID:
			activity.deletePicture();
			activity.finish();
			break;
		}
	}

	/** 上传成功时把影像交给页面并关闭预览，失败时提示 */
	private CallBack.MessageCallBack uploaded(final CameraActivity activity) {
		return new CallBack.MessageCallBack() {
			public void handler(Context context, int action, Bundle data) {
				// Done first, so the button is usable again after success, a failure or an
				// exception.
				activity.findViewById(CameraActivity.OK_BUTTON_ID).setClickable(true);
				try {
					// For example, OK with {"error_no":0} succeeds; OK with
					// {"error_no":5,"error_info":"x"} toasts "上传失败：x"; any other action toasts the
					// network message.
					JSONObject json = action == ActionConstant.OK ? new JSONObject(data.getString("result")) : null;
					if (json != null && json.getInt("error_no") == 0) {
						// Hands CameraActivity.base64Str to the page's imgState function before
						// closing the preview.
						CarmeraPlugin.staWebview.sendJavascript("imgState('" + CameraActivity.base64Str + "')");
						activity.finish();
					} else {
						Toast.makeText(context, json == null ? "网络不给力，请重试！" : "上传失败：" + json.getString("error_info"),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Reached when the result is not valid JSON or lacks error_no or error_info.
					Toast.makeText(context, "上传失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		};
	}
}
