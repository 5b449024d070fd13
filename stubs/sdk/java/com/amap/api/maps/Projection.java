/*
 * Stand-in for the AMap SDK's Projection: converts between screen pixels of the map view and
 * geographic points for the map's current camera (Web Mercator, 256 * 2^zoom pixels round the world,
 * camera target at the centre of the view).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {

    /** Mercator stops short of the poles. */
    private static final double MAX_LATITUDE = 85.05112878;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /** The geographic point under a pixel of the map view (x, y from its top left). */
    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = worldX(camera.target.longitude) * size + point.x - map.viewWidth() / 2.0;
        double y = worldY(camera.target.latitude) * size + point.y - map.viewHeight() / 2.0;
        return new LatLng(latitudeOf(y / size), longitudeOf(x / size));
    }

    /** Width of the world in pixels at a zoom level. */
    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    /** Longitude to a world fraction 0 (180°W) .. 1 (180°E). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a world fraction 0 (north edge) .. 1 (south edge). */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitudeOf(double worldY) {
        double y = Math.max(0.0, Math.min(1.0, worldY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
