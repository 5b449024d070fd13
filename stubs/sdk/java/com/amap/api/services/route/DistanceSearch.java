/*
 * Stand-in for the AMap SDK's DistanceSearch: distance from each origin to the destination, measured
 * as the straight (great-circle) line in metres, with the time it takes at 40 km/h. The answer comes
 * asynchronously on the main looper with code 1000 (1901 without origins or destination).
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {

    /** Driving distance (here, like every distance, the straight line). */
    public static final int TYPE_DRIVING_DISTANCE = 1;

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int code);
    }

    public static class DistanceQuery {

        int type = TYPE_DRIVING_DISTANCE;
        List<LatLonPoint> origins = new ArrayList<>();
        LatLonPoint destination;

        public DistanceQuery() {
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        final List<DistanceItem> items = new ArrayList<>();
        final int code;
        if (query == null || query.destination == null || query.origins == null || query.origins.isEmpty()) {
            code = RouteSearch.CODE_INVALID_PARAMETER;
        } else {
            for (LatLonPoint origin : query.origins) {
                double metres = StubPlaces.distance(origin, query.destination);
                items.add(new DistanceItem((float) metres, (float) Math.round(metres / RouteSearch.DRIVING_SPEED)));
            }
            code = RouteSearch.CODE_OK;
        }
        final DistanceResult result = new DistanceResult(items);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDistanceSearched(result, code);
                }
            }
        });
    }
}
