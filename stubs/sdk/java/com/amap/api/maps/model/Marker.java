/*
 * Stand-in for the AMap SDK's Marker: a point drawn on the map. It is placed either at a geographic
 * position or, after setPositionByPixels, at a fixed screen point, whose geographic position then
 * follows the camera (read through the map's Projection).
 */
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.Projection;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final Projection projection;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    /** Screen point the marker is pinned to, or null while it sits at a geographic position. */
    private Point pixel;

    /**
     * Made by AMap.addMarker: owner is the map's marker list (the marker leaves it when removed),
     * projection the map's screen/geography conversion.
     */
    public Marker(MarkerOptions options, List<Marker> owner, Projection projection) {
        this.owner = owner;
        this.projection = projection;
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    /**
     * For a marker pinned by pixels, the point of the map currently under that screen point.
     */
    public LatLng getPosition() {
        if (pixel != null) {
            return projection.fromScreenLocation(pixel);
        }
        return position;
    }

    /** Pins the marker to a screen point (pixels from the map view's top left). */
    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
    }

    /** Takes the marker off the map. */
    public void remove() {
        owner.remove(this);
    }

    /** Takes the marker off the map and drops it. */
    public void destroy() {
        remove();
    }
}
