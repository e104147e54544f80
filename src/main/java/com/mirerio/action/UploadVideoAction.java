/*
 * Interprets the raw bytes returned by the video upload and maps them to an outcome index handled
 * by displayResult. The bytes are decoded as UTF-8, and the literal text "5" means a timeout.
 * Anything else is parsed as JSON, and its error number selects success, network failure or server
 * failure. Success calls the activity's doActivity, and every other outcome shows a toast and
 * finishes the activity.
 */
package com.mirerio.action;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mirerio.activity.MipcaActivityCapture;
import com.mirerio.base.BaseUiWork;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoAction extends BaseUiWork {
	int errorCode;
	String errorMessage;
	/**
	 * Kept from update so that displayResult can build toasts without taking the context as a
	 * parameter.
	 */
	Context context;

	public UploadVideoAction(Object data) {
		super(data);
	}

	@Override
	public void update(Context context) {
		this.context = context;
		byte[] b = (byte[]) this.data;
		try {
			String result = new String(b, "utf-8");
			if ("5".equals(result)) {
				// 代表上传超时
				displayResult(5, null);
			} else {
				Log.i("devlog", "UploadVideoRequest.java...update()..result = " + result);
				JSONObject jsonObject = new JSONObject(result);
				// Accepts two key spellings. If error_no or error_info is missing, the camelCase
				// pair is tried, and if that also fails the JSONException reaches the outer catch
				// and yields index 4.
				try {
					errorCode = jsonObject.getInt("error_no");
					errorMessage = jsonObject.getString("error_info");
				} catch (Exception e) {
					errorCode = jsonObject.getInt("errorNo");
					errorMessage = jsonObject.getString("errorInfo");
				}
				if (errorCode == 0) {// 表示成功
					Bundle bundle = new Bundle();
					bundle.putString("info", errorMessage);
					displayResult(0, bundle);
				} else if (-110 == errorCode || -111 == errorCode) {// 网络异常
					// -110 and -111 are the only error numbers treated as network failures; for
					// example, errorNo -111 shows the retry hint.
					displayResult(2, null);
				} else {// 表示服务端返回异常信息
					Bundle bundle = new Bundle();
					bundle.putString("error_code", String.valueOf(errorCode));
					bundle.putString("msg", errorMessage);
					displayResult(1, bundle);
				}
			}
		} catch (UnsupportedEncodingException e) {
			displayResult(4, null);// 代表服务器异常
			e.printStackTrace();
		} catch (JSONException e) {
			displayResult(4, null);// 代表服务器异常
			e.printStackTrace();
		}
	}

	private void displayResult(int index, Bundle bundle) {
		MipcaActivityCapture activity = MipcaActivityCapture.getInstance();
		switch (index) {
		case 0:
			Log.i("devlog", "uploadVideoAction....update......ok");
			activity.doActivity();
			break;
		case 1:
			Log.i("devlog", "uploadPhotoAction....update......SERVER_ERROR");
			Toast.makeText(context, "调用接口异常", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		case 2:
			Log.i("devlog", "uploadPhotoAction....update......network_error");
			Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		case 5:
			Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		// Index 4 from decoding or parsing failures lands here, as does any index not listed.
		default:
			Toast.makeText(context, "服务器异常", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		}
	}
}
