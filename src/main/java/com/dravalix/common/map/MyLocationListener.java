/*
 * Receives AMap location results and, only for a result with error code 0, copies its address,
 * city code and coordinates into static GlobalData fields before posting the event, so subscribers
 * read the new values.
 */
package com.dravalix.common.map;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.config.GlobalData;

import org.greenrobot.eventbus.EventBus;

/**
 * A successful fix is kept in GlobalData and announced as "location_success".
 */
public class MyLocationListener implements AMapLocationListener {

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0) {
            GlobalData.USER_ADDRESS = location.getAddress();
            GlobalData.USER_CITY_CODE = location.getCityCode();
            GlobalData.USER_LATITUDE = location.getLatitude();
            GlobalData.USER_LONGITUDE = location.getLongitude();
            EventBus.getDefault().post(new MessageEvent<>("location_success"));
        }
    }
}
