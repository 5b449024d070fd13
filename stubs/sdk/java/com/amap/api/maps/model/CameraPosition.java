/* Stand-in for the AMap SDK's CameraPosition: the map camera, i.e. the centre point and the zoom level. */
package com.amap.api.maps.model;

public final class CameraPosition {

    /** Geographic point at the centre of the map view. */
    public final LatLng target;
    /** Zoom level; at level z the world is 256 * 2^z pixels wide. */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
