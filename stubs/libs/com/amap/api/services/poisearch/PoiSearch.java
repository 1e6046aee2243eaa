/* Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch): the served SDK only talks to
   AMap's servers, which can't be reached here. This one asks Android's Geocoder for places named by the
   keyword inside the bound (no keyword: the addresses around the bound's centre), off the main thread, and
   reports one page on the main thread. Geocoder knows no POI types, so the query's type and city are kept
   but not used. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {

    // AMapException codes.
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNKNOWN_ERROR = 1900;
    private static final int CODE_INVALID_PARAMETER = 1901;
    private static final int CODE_IO_EXCEPTION = 1902;
    // Metres in one degree of latitude.
    private static final double METRES_PER_DEGREE = 111320.0;

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        final String keyword;
        final String type;
        final String city;
        int pageSize = 20;
        // Pages start at 1.
        int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        final LatLonPoint center;
        // Metres.
        final int range;

        public SearchBound(LatLonPoint center, int range) {
            this.center = center;
            this.range = range;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        Query q = query;
        SearchBound b = bound;
        OnPoiSearchListener l = listener;
        new Thread(() -> {
            ArrayList<PoiItem> pois = new ArrayList<>();
            int code = CODE_SUCCESS;
            if (!Geocoder.isPresent()) {
                code = CODE_UNKNOWN_ERROR;
            } else {
                int from = (Math.max(q.pageNum, 1) - 1) * q.pageSize;
                try {
                    List<Address> found = find(q, b, from + q.pageSize);
                    for (int i = from; i < found.size() && i < from + q.pageSize; i++) {
                        pois.add(item(found.get(i)));
                    }
                } catch (IOException e) {
                    code = CODE_IO_EXCEPTION;
                } catch (IllegalArgumentException e) {
                    code = CODE_INVALID_PARAMETER;
                }
            }
            PoiResult result = new PoiResult(pois);
            int rCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (l != null) {
                    l.onPoiSearched(result, rCode);
                }
            });
        }).start();
    }

    // The first max addresses for the query; the bound is the square around its centre.
    private List<Address> find(Query q, SearchBound b, int max) throws IOException {
        Geocoder geocoder = new Geocoder(context);
        List<Address> found;
        if (b == null) {
            found = TextUtils.isEmpty(q.keyword) ? null : geocoder.getFromLocationName(q.keyword, max);
        } else {
            double lat = b.center.getLatitude();
            double lng = b.center.getLongitude();
            if (TextUtils.isEmpty(q.keyword)) {
                found = geocoder.getFromLocation(lat, lng, max);
            } else {
                double dLat = b.range / METRES_PER_DEGREE;
                double dLng = b.range / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
                found = geocoder.getFromLocationName(q.keyword, max, lat - dLat, lng - dLng, lat + dLat, lng + dLng);
            }
        }
        return found == null ? Collections.emptyList() : found;
    }

    // Title: the place's name (else its address); snippet: its address.
    private static PoiItem item(Address a) {
        String address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        if (address == null) {
            address = text(a.getAdminArea()) + text(a.getLocality()) + text(a.getSubLocality())
                    + text(a.getThoroughfare()) + text(a.getSubThoroughfare());
        }
        String title = TextUtils.isEmpty(a.getFeatureName()) ? address : a.getFeatureName();
        return new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), title, address);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
