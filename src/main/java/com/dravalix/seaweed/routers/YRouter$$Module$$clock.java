/*
 * Adds one route key for the clock home screen to the map passed to onLoad, replacing any earlier
 * entry under that key.
 */
package com.dravalix.seaweed.routers;

import android.app.Activity;

import com.dravalix.seaweed.clock.ClockHomeActivity;
import com.dravalix.seaweed.yrouterapi.IYRoute;

import java.util.Map;

public class YRouter$$Module$$clock implements IYRoute {
    @Override
    public void onLoad(Map<String, Class<? extends Activity>> routers) {
        routers.put("router_clock_home", ClockHomeActivity.class);
    }
}
