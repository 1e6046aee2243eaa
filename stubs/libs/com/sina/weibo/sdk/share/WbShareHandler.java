/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.share), not served: Weibo's share service is not rebuilt.
   shareMessage checks the message and, like the SDK, sends the result back to the calling activity as a new
   intent, which the activity hands to doResultIntent. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    // Result extras of the SDK's response intent.
    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERRSTR = "_weibo_resp_errstr";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final int ERR_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    /**
     * A message shares when the app is registered and it has text, an image or a link.
     * clientOnly is ignored: there is no Weibo client here either way.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        int code = ERR_OK;
        String error = null;
        if (!registered) {
            code = ERR_FAIL;
            error = "app not registered";
        } else if (!hasContent(message)) {
            code = ERR_FAIL;
            error = "empty message";
        }
        Intent result = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_ERRCODE, code)
                .putExtra(EXTRA_ERRSTR, error);
        new Handler(Looper.getMainLooper()).post(() -> activity.startActivity(result));
    }

    /**
     * Reports a result intent from shareMessage; any other intent is ignored.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_ERRCODE, ERR_FAIL)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }

    private static boolean hasContent(WeiboMultiMessage message) {
        if (message == null) {
            return false;
        }
        boolean text = message.textObject != null && !TextUtils.isEmpty(message.textObject.text);
        boolean image = message.imageObject != null && message.imageObject.imageData != null;
        boolean link = message.mediaObject != null && !TextUtils.isEmpty(message.mediaObject.actionUrl);
        return text || image || link;
    }
}
