/*
 * Runs a face-recognition comparison request and reports the outcome to the framework's
 * MessageAction. handler builds the server URL with the session id, adds a function number to the
 * parameters, posts them through a new FaceHttpRequest and parses the JSON reply. A zero error
 * code forwards the first result's similarity fields as OK. Codes -110 or -111, a null body or any
 * exception map to NETWORK_ERROR. Any other code is sent as SERVER_ERROR with the code and
 * message.
 */
package com.jalvirex.mobile.video.requests;

import android.os.Bundle;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.video.actions.FaceRecAction;
import com.mirerio.constants.ActionConstant;

import org.json.JSONObject;

/**
 * Keeps the Parameter passed at construction. handler adds funcNo to that same object, so the
 * caller's Parameter carries it afterwards.
 */
public class FaceRecRequest implements CallBack.SchedulerCallBack {
    private String mUrl = null;
    private byte[] mBuff = null;
    private String mResult;
    private String errorMessage;
    private int errorCode;
    private Parameter mParameter;

    public FaceRecRequest(Parameter parameter) {
        mParameter = parameter;
    }

    @Override
    public void handler(MessageAction messageAction) {
        // Removes every '?' from the configured base URL, then appends the session as a path
        // parameter and a trailing '?'. For example, base? with jsessionid ABC gives
        // base;jsessionid=ABC?.
        mUrl = ConfigStore
                .getConfigValue("system", "VIDEO_SERVER_URL")
                .replace("?", "")
                + ";jsessionid="
                + mParameter.getString("jsessionid")
                + "?";
        mParameter.addParameter("funcNo", "501932");
        FaceRecAction action = new FaceRecAction();
        try {
            FaceHttpRequest request = new FaceHttpRequest();
            mBuff = request.post(mUrl, mParameter);

            if (null != mBuff) {
                mResult = new String(mBuff, ConfigStore.getConfigValue(
                        "system", "CHARSET"));
                JSONObject jsonObject = new JSONObject(mResult);
                // the server may use either error_no/error_info or errorNo/errorInfo
                try {
                    // getInt also accepts numeric strings, so FaceHttpRequest's own error bodies,
                    // such as errorNo "-110", parse here as integers.
                    errorCode = jsonObject.getInt("error_no");
                    errorMessage = jsonObject.getString("error_info");
                } catch (Exception e) {
                    errorCode = jsonObject.getInt("errorNo");
                    errorMessage = jsonObject.getString("errorInfo");
                }

                if (0 == errorCode) {
                    Bundle bundle = new Bundle();
                    // On success, results must contain at least one object holding all three
                    // fields. If not, the JSONException reaches the outer catch and is reported as
                    // NETWORK_ERROR.
                    bundle.putString("similarity", jsonObject.getJSONArray("results").getJSONObject(0).getString("similarity"));
                    bundle.putString("pass_similarity", jsonObject.getJSONArray("results").getJSONObject(0).getString("pass_similarity"));
                    bundle.putString("pass_flag", jsonObject.getJSONArray("results").getJSONObject(0).getString("pass_flag"));

                    messageAction.transferAction(ActionConstant.OK, bundle, action
                            .update());
                } else if (-110 == errorCode || -111 == errorCode) {
                    Logger.info(FaceRecRequest.class, "获取数据失败");
                    messageAction.transferAction(
                            ActionConstant.NETWORK_ERROR, null,
                            action.update());
                } else {
                    // Any other code, including FaceHttpRequest's local -119, is reported as
                    // SERVER_ERROR with its code and message.
                    Bundle bundle = new Bundle();
                    bundle.putString("error_code", String.valueOf(errorCode));
                    bundle.putString("msg", errorMessage);
                    messageAction.transferAction(
                            ActionConstant.SERVER_ERROR, bundle,
                            action.update());
                }
            } else {
                Logger.info(FaceRecRequest.class, "获取数据失败");
                messageAction.transferAction(
                        ActionConstant.NETWORK_ERROR, null,
                        action.update());
            }
        } catch (Exception e) {
            Logger.info(FaceRecRequest.class, "异常", e);
            messageAction.transferAction(
                    ActionConstant.NETWORK_ERROR, null,
                    action.update());
        }
    }
}
