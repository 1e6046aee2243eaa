/* Stand-in for the AMap location SDK (com.amap.api.location): the served SDK only talks to AMap's servers.
   The options the app sets. */
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * Which providers are asked: the app only uses the mode that asks network and GPS.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocation;

    // There is only the one mode, so nothing to keep.
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }
}
