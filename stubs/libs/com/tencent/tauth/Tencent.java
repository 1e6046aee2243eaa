/* Stand-in for the QQ SDK (com.tencent.tauth.Tencent), not served: QQ's sign-in and share services are not
   rebuilt. Log-in answers with this device's own openid (derived from the app id and ANDROID_ID), shares check
   the bundle the app built; results go straight to the listener on the main thread. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Tencent {

    // Parameter error, as the SDK reports a share with missing keys.
    private static final int ERROR_PARAM = -5;
    // Lifetime of a log-in token, seconds (90 days).
    private static final long EXPIRES_IN = 90L * 24 * 3600;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String appId;
    private final Context context;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0;
    }

    /**
     * Signs in and reports {ret, openid, access_token, expires_in}. The openid is the same for the same
     * app id on the same device; the token is new for every log-in.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject values = new JSONObject();
        try {
            accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
            values.put("ret", 0);
            values.put("openid", openId());
            values.put("access_token", accessToken);
            values.put("expires_in", String.valueOf(EXPIRES_IN));
        } catch (JSONException e) {
            post(listener, new UiError(-4, e.getMessage()));
            return 0;
        }
        post(listener, values);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * Results are handed to the listener directly, so no activity result is ever pending here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    // A share needs a title and a target URL; it completes with {ret, targetUrl}.
    private void share(Bundle params, IUiListener listener) {
        String title = params.getString("title");
        String targetUrl = params.getString("targetUrl");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(targetUrl)) {
            post(listener, new UiError(ERROR_PARAM, "传入参数有误!"));
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("targetUrl", targetUrl);
        } catch (JSONException e) {
            post(listener, new UiError(-4, e.getMessage()));
            return;
        }
        post(listener, result);
    }

    // 32 upper-case hex digits of MD5(appId + ANDROID_ID).
    private String openId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((appId + ":" + androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(IUiListener listener, Object response) {
        MAIN.post(() -> listener.onComplete(response));
    }

    private static void post(IUiListener listener, UiError error) {
        MAIN.post(() -> listener.onError(error));
    }
}
