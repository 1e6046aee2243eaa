/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.WbSdk), not served: keeps the AuthInfo the Application installs. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /**
     * The installed AuthInfo, or null before install.
     */
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
