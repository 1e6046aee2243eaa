/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth.sso), not served: Weibo's sign-in service is not
   rebuilt. authorize answers with this device's own uid (derived from the package name and ANDROID_ID) and a new
   token, on the main thread. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SsoHandler {

    // Lifetime of a token, milliseconds (30 days).
    private static final long EXPIRES_IN = 30L * 24 * 3600 * 1000;

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        Oauth2AccessToken token = new Oauth2AccessToken(uid(),
                UUID.randomUUID().toString().replace("-", ""),
                System.currentTimeMillis() + EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(token));
    }

    // A 10-digit number from MD5(package name + ANDROID_ID): the app installs no Weibo app key.
    private String uid() {
        String packageName = activity.getPackageName();
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((packageName + ":" + androidId).getBytes(StandardCharsets.UTF_8));
            long n = 0;
            for (int i = 0; i < 8; i++) {
                n = (n << 8) | (digest[i] & 0xff);
            }
            return String.valueOf(1_000_000_000L + Math.floorMod(n, 9_000_000_000L));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
