/* Stand-in for the AMap SDK's LatLng: an immutable geographic point (latitude, longitude in degrees). */
package com.amap.api.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Latitude is clamped to [-90, 90], longitude wrapped into [-180, 180).
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        double lng = longitude;
        if (lng < -180d || lng >= 180d) {
            lng = ((lng + 180d) % 360d + 360d) % 360d - 180d;
        }
        this.longitude = lng;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long a = Double.doubleToLongBits(latitude);
        long b = Double.doubleToLongBits(longitude);
        return 31 * (int) (a ^ (a >>> 32)) + (int) (b ^ (b >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
