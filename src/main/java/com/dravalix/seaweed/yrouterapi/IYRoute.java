/*
 * Declares a callback that receives a map from string keys to Activity classes and returns
 * nothing.
 */
package com.dravalix.seaweed.yrouterapi;

import android.app.Activity;

import java.util.Map;

public interface IYRoute {
    public void onLoad(Map<String, Class<? extends Activity>> routes);
}
