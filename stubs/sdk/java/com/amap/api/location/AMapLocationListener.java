/* Stand-in for the AMap SDK's AMapLocationListener: receives the reports of an AMapLocationClient. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
