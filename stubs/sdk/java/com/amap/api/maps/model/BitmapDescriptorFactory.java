/* Stand-in for the AMap SDK's BitmapDescriptorFactory: wraps a Bitmap as a marker icon. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * A null bitmap (e.g. an undecodable resource) gives null, as no icon can be made from it.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDescriptor(bitmap);
    }
}
