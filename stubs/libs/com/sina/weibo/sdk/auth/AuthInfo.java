/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth), not served: the app key an Application installs. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    // The redirect URL and scope only matter to Weibo's servers, which are not rebuilt.
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
