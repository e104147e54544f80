/*
 * Handles the photo upload response: the map's responseCode picks the branch and its Bundle
 * carries error details. On success it starts face verification through the activity's faceVerify,
 * passing the code along. Server and network errors show a toast and finish the activity.
 */
package com.mirerio.action;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mirerio.activity.MipcaActivityCapture;
import com.mirerio.base.BaseUiWork;
import com.mirerio.constants.ActionConstant;

import java.util.HashMap;

public class UploadPhotoAction extends BaseUiWork {
	public UploadPhotoAction(Object data) {
		super(data);
	}

	@Override
	public void update(Context context) {
		MipcaActivityCapture activity = MipcaActivityCapture.getInstance();
		HashMap<String, Object> result = (HashMap<String, Object>) this.data;
		int responseCode = (Integer) result.get("responseCode");
		Bundle bundle = (Bundle) result.get("bundle");
		// Any code other than OK, SERVER_ERROR and NETWORK_ERROR is ignored.
		switch (responseCode) {
		case ActionConstant.OK:
			Log.i("devlog", "uploadPhotoAction....update......ok");
			activity.faceVerify(responseCode);
			break;
		case ActionConstant.SERVER_ERROR:
			Log.i("devlog", "uploadPhotoAction....update......SERVER_ERROR");
			Toast.makeText(context, "调用接口异常：错误代码（" + bundle.get("error_code") + "），异常信息（" + bundle.get("msg")
					+ "）", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		case ActionConstant.NETWORK_ERROR:
			Log.i("devlog", "uploadPhotoAction....update......network_error");
			Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		}
	}
}
