/* Stand-in for the AMap SDK's UiSettings: the map's control and gesture switches. */
package com.amap.api.maps;

public final class UiSettings {

    boolean zoomControlsEnabled = true;
    /** Read by MapView: one-finger drags pan the map only while this is on. */
    boolean scrollGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
    }
}
