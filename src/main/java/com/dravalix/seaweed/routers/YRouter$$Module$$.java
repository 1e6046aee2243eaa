/*
 * Fills the route table handed to onLoad with three string keys, each mapped to the activity class
 * to open for it; Map.put replaces any class already stored under the same key.
 */
package com.dravalix.seaweed.routers;

import android.app.Activity;

import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.loginregister.LoginActivity;
import com.dravalix.seaweed.yrouterapi.IYRoute;

import java.util.Map;

public class YRouter$$Module$$ implements IYRoute {
    @Override
    public void onLoad(Map<String, Class<? extends Activity>> routers) {
        routers.put("journal_release", JournalReleaseActivity.class);
        routers.put("router_app_home", HomeActivity.class);
        routers.put("router_login", LoginActivity.class);
    }
}
