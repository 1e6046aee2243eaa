/* Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), not served: the push service is not
   rebuilt. The alias is kept in the app's SharedPreferences "jpush_stub", and getAlias reads it back. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JPushInterface {

    private static final String PREFS = "jpush_stub";
    private static final String KEY_ALIAS = "alias";

    private static boolean debug;

    // There is no push service to register with.
    public static void init(Context context) {
        log("init");
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        log("setAlias " + sequence + " " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        log("deleteAlias " + sequence);
    }

    /**
     * The stored alias (null when none is set), in the result shape of the alias operations.
     */
    public static JPushMessage getAlias(Context context, int sequence) {
        return new JPushMessage(sequence, prefs(context).getString(KEY_ALIAS, null), 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debug) {
            Log.d("JPushInterface", message);
        }
    }
}
