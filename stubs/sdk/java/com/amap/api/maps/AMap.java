/*
 * Stand-in for the AMap SDK's AMap: the map controller of one MapView. No map is rendered; it keeps
 * the camera, the markers and lines added, the custom style and the UI settings, and tells the
 * camera listener about moves: onCameraChange at once for every move, onCameraChangeFinish once the
 * moves made in one go have ended (posted to the main looper; several moveCamera calls in a row give
 * one finish, reporting the final camera).
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    // 初始镜头: 北京市中心, 10级
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private CustomMapStyleOptions customMapStyle;
    private OnCameraChangeListener cameraChangeListener;
    private boolean finishPending;
    private boolean dragged;
    private boolean destroyed;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finishPending = false;
            if (cameraChangeListener != null && !destroyed) {
                cameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
        customMapStyle = options;
    }

    public void moveCamera(CameraUpdate update) {
        if (destroyed || update == null) {
            return;
        }
        camera = apply(update);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            postFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, projection);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // Every added marker is returned, wherever it lies relative to the current camera, unlike
        // the AMap SDK, which returns only the markers inside the visible part of the map.
        return new ArrayList<>(markers);
    }

    // ---- used by MapView ----

    /** A finger drag of (dx, dy) pixels moves the map content with it, i.e. the centre the other way. */
    void dragBy(float dx, float dy) {
        if (destroyed || (dx == 0 && dy == 0)) {
            return;
        }
        camera = scrolled(camera, -dx, -dy);
        dragged = true;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    void dragEnded() {
        if (dragged && !destroyed && cameraChangeListener != null) {
            postFinish();
        }
        dragged = false;
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    void destroy() {
        destroyed = true;
        mainHandler.removeCallbacks(finishTask);
        finishPending = false;
        cameraChangeListener = null;
        markers.clear();
        polylines.clear();
    }

    int viewWidth() {
        int width = mapView.getWidth();
        // Not laid out yet: the map is taken to fill the screen.
        return width > 0 ? width : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        int height = mapView.getHeight();
        return height > 0 ? height : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    // ---- camera arithmetic ----

    private void postFinish() {
        if (!finishPending) {
            finishPending = true;
            mainHandler.post(finishTask);
        }
    }

    private CameraPosition apply(CameraUpdate update) {
        switch (update.kind) {
            case CameraUpdate.ZOOM_TO:
                return new CameraPosition(camera.target, clampZoom(update.zoom));
            case CameraUpdate.CHANGE_LATLNG:
                return new CameraPosition(update.latLng, camera.zoom);
            case CameraUpdate.SCROLL_BY:
                return scrolled(camera, update.xPixel, update.yPixel);
            case CameraUpdate.LATLNG_BOUNDS:
                return fitted(update.bounds, update.padding);
            default:
                return camera;
        }
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static CameraPosition scrolled(CameraPosition from, float xPixel, float yPixel) {
        double size = Projection.worldSize(from.zoom);
        double x = Projection.worldX(from.target.longitude) + xPixel / size;
        double y = Projection.worldY(from.target.latitude) + yPixel / size;
        LatLng target = new LatLng(Projection.latitudeOf(y), Projection.longitudeOf(x));
        return new CameraPosition(target, from.zoom);
    }

    private CameraPosition fitted(LatLngBounds bounds, int padding) {
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(Projection.latitudeOf((north + south) / 2),
                Projection.longitudeOf((west + east) / 2));
        double width = Math.max(1, viewWidth() - 2 * padding);
        double height = Math.max(1, viewHeight() - 2 * padding);
        // Pixels the box spans at zoom 0.
        double spanX = (east - west) * 256.0;
        double spanY = (south - north) * 256.0;
        float zoom = MAX_ZOOM;
        if (spanX > 0 || spanY > 0) {
            double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                    spanY > 0 ? height / spanY : Double.MAX_VALUE);
            zoom = (float) (Math.log(scale) / Math.log(2));
        }
        return new CameraPosition(centre, clampZoom(zoom));
    }
}
