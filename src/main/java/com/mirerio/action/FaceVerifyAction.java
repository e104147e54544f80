/*
 * Routes the face verification response to the next step of the capture activity: a map whose
 * integer responseCode picks the branch and whose Bundle holds the details. On success it stores
 * pass_flag on the activity and asks for the video service. Server and network errors show a toast
 * and close the activity, and code -14 requests verification again.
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

/**
 * @ClassName: FaceVerifyAction
 * @Description: 人脸识别结果：
 *               1：远程服务异常，2：网络异常，-14：重试（最多3次）
 *               0：识别成功，pass_flag=0不通过，=1通过
 * 
 */
public class FaceVerifyAction extends BaseUiWork {
	/**
	 * Static, so the retry tally survives across the separate action objects built for each
	 * response; every outcome other than a retry resets it to 0.
	 */
	private static int count = 0;

	public FaceVerifyAction(Object data) {
		super(data);
	}

	@Override
	public void update(Context context) {
		MipcaActivityCapture activity = MipcaActivityCapture.getInstance();
		HashMap<String, Object> result = (HashMap<String, Object>) this.data;
		int responseCode = (Integer) result.get("responseCode");
		Bundle bundle = (Bundle) result.get("bundle");
		switch (responseCode) {
		case ActionConstant.OK:
			// 代表人脸识别结果成功
			count = 0;
			String pass_flag = bundle.getString("pass_flag");// 表示认证结果，0表示不通过，1表示通过
			Log.i("devlog", "pass_flag = " + pass_flag);
			MipcaActivityCapture.pass_flag = pass_flag;
			activity.getVideoService();
			break;
		case ActionConstant.SERVER_ERROR:
			// 代表远程服务异常
			count = 0;
			Toast.makeText(context,
					"调用接口异常：错误代码（" + bundle.get("error_code") + "），异常信息（"
							+ bundle.get("msg") + "）", Toast.LENGTH_LONG)
					.show();
			activity.finish();
			break;
		case ActionConstant.NETWORK_ERROR:
			count = 0;
			Log.i("devlog", "FaceVerifyAction....update......NETWORK_ERROR");
			Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
			count = 0;
			activity.finish();
			break;
		// Traced: the first -14 makes count 1 and retries, the second makes it 2 and retries, and
		// the third makes it 3 and gives up.
		case -14:
			count += 1;
			if (count < 3) {
				activity.faceVerify();
			} else {
				Toast.makeText(context, "系统繁忙，请重试！", Toast.LENGTH_LONG).show();
				count = 0;
				activity.finish();
			}
			break;
		}
	}
}
