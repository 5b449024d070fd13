/* Stand-in for the AMap SDK's Polyline: a line drawn on the map through the points of its options. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /**
     * Made by AMap.addPolyline: owner is the map's line list, which the line leaves when removed.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    /** Takes the line off the map. */
    public void remove() {
        owner.remove(this);
    }
}
