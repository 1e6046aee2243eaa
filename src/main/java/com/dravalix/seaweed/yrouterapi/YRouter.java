/*
 * Maps route keys to activity classes and starts the mapped activity through a Navigator builder
 * created for each call. The map is filled once, by two route-table classes, when the singleton is
 * built. The Navigator holds the context and a Bundle of Serializable params until navigation()
 * resolves the key. with() must be called before navigation(), or nothing starts.
 */
package com.dravalix.seaweed.yrouterapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravalix.seaweed.routers.YRouter$$Module$$;
import com.dravalix.seaweed.routers.YRouter$$Module$$clock;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the activity registered for a route key by the route tables in routers/:
 * YRouter.getInstance().action(key).with(context).param(k, v).navigation().
 */
public class YRouter {
    private static volatile YRouter instance;
    /**
     * Within this class the map is written only in the constructor; every later use reads it.
     */
    private final Map<String, Class<? extends Activity>> routes = new HashMap<>();

    private YRouter() {
        new YRouter$$Module$$().onLoad(routes);
        new YRouter$$Module$$clock().onLoad(routes);
    }

    public static YRouter getInstance() {
        if (instance == null) {
            synchronized (YRouter.class) {
                if (instance == null) {
                    instance = new YRouter();
                }
            }
        }
        return instance;
    }

    public Navigator action(String key) {
        return new Navigator(key);
    }

    /**
     * It is an inner, non-static class so that navigation() can read the outer instance's routes
     * map.
     */
    public class Navigator {
        private final String key;
        private Context context;
        private final Bundle params = new Bundle();

        Navigator(String key) {
            this.key = key;
        }

        public Navigator with(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Setting the same key again replaces its earlier value in the Bundle.
         */
        public Navigator param(String key, Serializable value) {
            params.putSerializable(key, value);
            return this;
        }

        /**
         * An unknown key opens nothing. Outside a screen the activity starts a new task.
         */
        public void navigation() {
            // A Navigator that never got a context returns silently, just like an unknown key.
            Class<? extends Activity> cls = routes.get(key);
            if (cls == null || context == null) {
                return;
            }
            Intent intent = new Intent(context, cls);
            if (YRouteUtils.isNotEmpty(params.keySet())) {
                intent.putExtras(params);
            }
            if (!(context instanceof Activity)) {
                // NEW_TASK is required to start an activity from a context that is not an
                // Activity. CLEAR_TASK with it empties the target task first, so Back cannot
                // return to what was there before.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
        }
    }
}
