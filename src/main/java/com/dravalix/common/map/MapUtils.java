/*
 * Wraps one AMap location client as a process-wide singleton set up for a single high-accuracy
 * fix. The constructor builds the client, applies the options from initOptions and attaches a
 * MyLocationListener, so results arrive through that listener after startLocation. onDestroy stops
 * the client, detaches the listener, destroys it and clears the singleton, after which getInstance
 * creates a fresh client.
 */
package com.dravalix.common.map;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

public class MapUtils {
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    private static volatile MapUtils singleton;

    private MyLocationListener myLocationListener = null;

    private MapUtils(Context context) {
        mLocationClient = new AMapLocationClient(context);
        // The option object is filled by initOptions and only then handed to the client, so the
        // client starts with the high-accuracy, single-fix settings.
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式
        initOptions();
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        myLocationListener = new MyLocationListener();
        // 设置定位监听
        mLocationClient.setLocationListener(myLocationListener);

    }

    /**
     * Double-checked locking on the volatile field: only the first caller's context is used, and
     * later calls ignore their argument until onDestroy clears the singleton.
     */
    public static MapUtils getInstance(Context context) {
        if (singleton == null) {
            synchronized (MapUtils.class) {
                if (singleton == null) {
                    singleton = new MapUtils(context);
                }
            }
        }

        return singleton;
    }

    //初始化
    private void initOptions() {
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        mLocationOption.setOnceLocation(true);
    }


    // 开始定位
    public void startLocation() {
        mLocationClient.startLocation();
    }


    // 停止定位
    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    public void onDestroy() {
        stopLocation();
        mLocationClient.unRegisterLocationListener(myLocationListener);
        mLocationClient.onDestroy();
        // The client is not recreated, so no other method of this instance may be called after
        // onDestroy; the next getInstance builds a new instance.
        mLocationClient = null;
        singleton = null;
    }

}
