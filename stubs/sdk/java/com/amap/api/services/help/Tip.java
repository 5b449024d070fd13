/* Stand-in for the AMap SDK's Tip: one input tip, made from a place of the stand-in place list. */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubPlaces;

public class Tip {

    private final String name;
    private final String address;
    private final String district;
    private final LatLonPoint point;

    Tip(StubPlaces.Place place) {
        this.name = place.name;
        this.address = place.address;
        this.district = place.regionName();
        this.point = new LatLonPoint(place.lat, place.lng);
    }

    public String getName() {
        return name;
    }

    /** Street address, without province, city and district. */
    public String getAddress() {
        return address;
    }

    /** Province, city and district, e.g. "北京市朝阳区" or "广东省深圳市南山区". */
    public String getDistrict() {
        return district;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
