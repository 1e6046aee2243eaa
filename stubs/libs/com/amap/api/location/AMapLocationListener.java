/* Stand-in for the AMap location SDK (com.amap.api.location): the served SDK only talks to AMap's servers. */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
