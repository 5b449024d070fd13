/* Stand-in for the AMap SDK's CameraUpdateFactory: makes the camera changes AMap.moveCamera applies. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Sets the zoom level, keeping the centre. */
    public static CameraUpdate zoomTo(float zoom) {
        CameraUpdate update = new CameraUpdate(CameraUpdate.ZOOM_TO);
        update.zoom = zoom;
        return update;
    }

    /** Moves the centre to a point, keeping the zoom level. */
    public static CameraUpdate changeLatLng(LatLng latLng) {
        CameraUpdate update = new CameraUpdate(CameraUpdate.CHANGE_LATLNG);
        update.latLng = latLng;
        return update;
    }

    /** Moves the centre by screen pixels (positive x right, positive y down). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        CameraUpdate update = new CameraUpdate(CameraUpdate.SCROLL_BY);
        update.xPixel = xPixel;
        update.yPixel = yPixel;
        return update;
    }

    /** Centres the box and zooms so that it fits the view less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        CameraUpdate update = new CameraUpdate(CameraUpdate.LATLNG_BOUNDS);
        update.bounds = bounds;
        update.padding = padding;
        return update;
    }
}
