/* Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), not served: the push service is not
   rebuilt. The alias is kept in the app's SharedPreferences "jpush_stub". */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    private static final String PREFS = "jpush_stub";
    private static final String KEY_ALIAS = "alias";

    // There is no push service to register with.
    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
