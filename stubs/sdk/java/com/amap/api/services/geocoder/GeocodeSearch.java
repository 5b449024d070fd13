/*
 * Stand-in for the AMap SDK's GeocodeSearch: reverse geocoding from the stand-in place list. The
 * address is that of the nearest listed place (none beyond StubPlaces.ADDRESS_RANGE_METRES), the POIs
 * are the listed places within the query radius, nearest first. The answer comes asynchronously on
 * the main looper with code 1000, or 1901 for a query without a point.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    /** Coordinate type of AMap (GCJ-02) points. */
    public static final String AMAP = "autonavi";

    static final int CODE_OK = 1000;
    static final int CODE_INVALID_PARAMETER = 1901;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result;
        final int code;
        if (query == null || query.point == null) {
            result = new RegeocodeResult(null);
            code = CODE_INVALID_PARAMETER;
        } else {
            result = new RegeocodeResult(regeocode(query.point, query.radius));
            code = CODE_OK;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    private static RegeocodeAddress regeocode(LatLonPoint point, float radius) {
        StubPlaces.Place nearest = StubPlaces.nearest(point.getLatitude(), point.getLongitude());
        List<PoiItem> pois = new ArrayList<>();
        for (StubPlaces.Place place : StubPlaces.within(point.getLatitude(), point.getLongitude(), radius)) {
            pois.add(StubPlaces.toPoiItem(place));
        }
        return new RegeocodeAddress(nearest, pois);
    }
}
