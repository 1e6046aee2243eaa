/*
 * Weibo auth listener that only logs success and ignores the access token. Cancel and failure do
 * nothing, so callers wanting the token must subclass it and override onSuccess.
 */
package com.dravalix.common.callback;

import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SelfWbAuthListener implements WbAuthListener {
    @Override
    public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
        Log.d("SelfWbAuthListener", "onSuccess");
    }

    @Override
    public void cancel() {

    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

    }
}
