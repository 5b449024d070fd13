/*
 * Stand-in for the AMap SDK's RouteSearch: driving routes along straight lines. The path runs from the
 * start through the pass-by points (or, without any, the midpoint) to the target, one DriveStep per
 * leg; its distance is the straight-line length in metres and its duration that length at 40 km/h.
 * The answer comes asynchronously on the main looper with code 1000 (1901 without both points).
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers drive route queries at once with straight lines, unlike the AMap SDK, which plans the
 * route along roads: the path goes through the pass-by points, or an added midpoint when there are
 * none. The mode, avoid polygons and avoid road are stored in the query but never read, so they
 * change nothing here.
 */
public class RouteSearch {

    static final int CODE_OK = 1000;
    static final int CODE_INVALID_PARAMETER = 1901;
    /** 40 km/h in metres per second. */
    static final double DRIVING_SPEED = 40000.0 / 3600.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {

        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {

        final FromAndTo fromAndTo;
        final int mode;
        final List<LatLonPoint> passedByPoints;
        final List<List<LatLonPoint>> avoidPolygons;
        final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored, and no request leaves the device.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final DriveRouteResult result;
        final int code;
        if (query == null || query.fromAndTo == null || query.fromAndTo.from == null || query.fromAndTo.to == null) {
            result = null;
            code = CODE_INVALID_PARAMETER;
        } else {
            LatLonPoint from = query.fromAndTo.from;
            LatLonPoint to = query.fromAndTo.to;
            List<LatLonPoint> points = new ArrayList<>();
            points.add(from);
            if (query.passedByPoints != null && !query.passedByPoints.isEmpty()) {
                points.addAll(query.passedByPoints);
            } else {
                points.add(new LatLonPoint((from.getLatitude() + to.getLatitude()) / 2,
                        (from.getLongitude() + to.getLongitude()) / 2));
            }
            points.add(to);
            List<DriveStep> steps = new ArrayList<>();
            double distance = 0;
            for (int i = 1; i < points.size(); i++) {
                List<LatLonPoint> leg = new ArrayList<>();
                leg.add(points.get(i - 1));
                leg.add(points.get(i));
                steps.add(new DriveStep(leg));
                distance += StubPlaces.distance(points.get(i - 1), points.get(i));
            }
            List<DrivePath> paths = new ArrayList<>();
            paths.add(new DrivePath(steps, (float) distance, Math.round(distance / DRIVING_SPEED)));
            result = new DriveRouteResult(from, to, paths);
            code = CODE_OK;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, code);
                }
            }
        });
    }
}
