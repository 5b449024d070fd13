/*
 * Stand-in for the AMap SDK's AMapLocationClient: a positioning device whose position is the Java
 * system property "amap.location" ("lat,lng", e.g. "39.90963,116.46099"). Each startLocation()
 * makes one report, delivered to the listener asynchronously on the main looper: error code 0 with
 * the position and (if the option asks for it) the address of the nearest listed place, or error
 * code 12 when the property is unset or not two numbers. stopLocation() and onDestroy() drop a
 * report not yet delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StubPlaces;

public class AMapLocationClient {

    /** System property holding the device position, "lat,lng". */
    public static final String LOCATION_PROPERTY = "amap.location";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation location = locate(System.getProperty(LOCATION_PROPERTY), option.needAddress);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate(String setting, boolean needAddress) {
        if (setting == null || setting.trim().isEmpty()) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败: 未设置位置", 0, 0);
        }
        String[] parts = setting.split(",");
        double lat;
        double lng;
        try {
            if (parts.length != 2) {
                throw new NumberFormatException(setting);
            }
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败: 位置格式错误 " + setting, 0, 0);
        }
        AMapLocation location = new AMapLocation(0, "success", lat, lng);
        StubPlaces.Place place = needAddress ? StubPlaces.nearest(lat, lng) : null;
        if (place != null) {
            location.province = place.province;
            location.city = place.city;
            location.district = place.district;
            location.street = place.street;
            location.streetNum = place.number;
            location.cityCode = place.citycode;
        }
        return location;
    }
}
