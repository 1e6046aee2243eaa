/* Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): the served SDK only talks to
   AMap's servers, which can't be reached here. This one takes the fix from Android's LocationManager (the last
   known one, else the next one) and its address from Android's Geocoder, and reports on the main thread. */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    // Milliseconds between fixes when not once.
    private static final long INTERVAL = 2000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    // Bumped by every start and stop, so results of an earlier run are dropped.
    private int run;
    private final LocationListener updates = this::onFix;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Reports the last known fix of the first of the providers (network, gps, passive) that has one,
     * then listens for fresh ones; a once option stops after the first report. No permission gives error 12,
     * no fix and no provider to wait on gives error 6.
     */
    public void startLocation() {
        stopLocation();
        int current = run;
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            deliver(current, error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
            return;
        }
        List<String> providers = providers();
        Location last = null;
        for (String provider : providers) {
            last = lastKnown(provider);
            if (last != null) {
                break;
            }
        }
        if (last != null) {
            locate(current, last);
            if (option.isOnceLocation()) {
                return;
            }
        }
        boolean listening = false;
        for (String provider : providers) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, option.isOnceLocation() ? 0 : INTERVAL, 0,
                            updates, Looper.getMainLooper());
                    listening = true;
                }
            } catch (SecurityException e) {
                // GPS with the coarse permission only: the other providers still answer.
            }
        }
        if (!listening && last == null) {
            deliver(current, error(AMapLocation.ERROR_CODE_FAILURE_LOCATION));
        }
    }

    public void stopLocation() {
        run++;
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void onFix(Location fix) {
        int current = run;
        if (option.isOnceLocation()) {
            locationManager.removeUpdates(updates);
        }
        locate(current, fix);
    }

    // The providers that exist on this device, in the order they are asked.
    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        wanted.add(LocationManager.NETWORK_PROVIDER);
        wanted.add(LocationManager.GPS_PROVIDER);
        wanted.add(LocationManager.PASSIVE_PROVIDER);
        wanted.retainAll(locationManager.getAllProviders());
        return wanted;
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Reverse-geocodes off the main thread; a fix without an address still counts as a success.
    private void locate(int current, Location fix) {
        new Thread(() -> {
            AMapLocation location = new AMapLocation(fix);
            if (Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        fill(location, found.get(0));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // No address for this fix.
                }
            }
            deliver(current, location);
        }).start();
    }

    private static void fill(AMapLocation location, Address a) {
        String city = a.getLocality() != null ? a.getLocality()
                : a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getAdminArea();
        location.province = text(a.getAdminArea());
        location.city = text(city);
        location.cityCode = a.getPostalCode() != null ? a.getPostalCode() : text(city);
        location.district = text(a.getSubLocality());
        location.street = text(a.getThoroughfare());
        if (a.getMaxAddressLineIndex() >= 0) {
            location.address = text(a.getAddressLine(0));
        } else {
            location.address = location.province + location.city + location.district + location.street
                    + text(a.getSubThoroughfare());
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static AMapLocation error(int code) {
        AMapLocation location = new AMapLocation("");
        location.errorCode = code;
        return location;
    }

    // On the main thread, unless a stop or a new start came in between; a once option ends the run.
    private void deliver(int current, AMapLocation location) {
        main.post(() -> {
            if (current != run || listener == null) {
                return;
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            listener.onLocationChanged(location);
        });
    }
}
