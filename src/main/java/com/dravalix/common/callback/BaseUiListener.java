/*
 * Handles the Tencent login result callbacks. onComplete rejects a null response or an empty JSON
 * object and only logs it, then passes a non-empty response to doComplete. Subclasses override
 * doComplete to read the token fields. Errors and cancellation are only logged.
 */
package com.dravalix.common.callback;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        if(null == response){
            Logger.d("返回为空", "登录失败");
            return;
        }
        // Assumes the SDK hands back a JSONObject; any other type would throw ClassCastException
        // here.
        JSONObject jsonResponse = (JSONObject) response;
        // An empty object such as {} has no token fields, so it is treated as a failed login and
        // doComplete is skipped.
        if (null != jsonResponse && jsonResponse.length() == 0) {
            Logger.d("返回为空", "登录失败");
            return;
        }else {

            Logger.d("登录成功");
        }
        //access_token、openid、expires_in 在 jsonResponse 中
        doComplete(jsonResponse);

    }

    /**
     * Logs only the openid and expires_in values; optString returns "" when a key is missing.
     */
    protected void doComplete(JSONObject values){
        Log.d("BaseUiListener", values.optString("openid"));
        Log.d("BaseUiListener", values.optString("expires_in"));

    }

    /**
     * 失败回调
     */
    @Override
    public void onError(UiError uiError) {
        Logger.w(uiError.errorMessage);

    }

    /**
     * 点击取消的回调
     */
    @Override
    public void onCancel() {
        Logger.w("取消");

    }
}
