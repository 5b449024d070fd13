/* Stand-in for the AMap SDK's CameraUpdate: one camera change, applied by AMap.moveCamera. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int ZOOM_TO = 0;
    static final int CHANGE_LATLNG = 1;
    static final int SCROLL_BY = 2;
    static final int LATLNG_BOUNDS = 3;

    final int kind;
    float zoom;
    LatLng latLng;
    float xPixel;
    float yPixel;
    LatLngBounds bounds;
    int padding;

    CameraUpdate(int kind) {
        this.kind = kind;
    }
}
