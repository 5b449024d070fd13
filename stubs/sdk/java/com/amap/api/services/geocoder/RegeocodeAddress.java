/*
 * Stand-in for the AMap SDK's RegeocodeAddress: the address of a point, taken from the nearest place
 * of the stand-in place list (empty strings when none is in range), with the POIs around the point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;

import java.util.List;

public class RegeocodeAddress {

    private final String province;
    private final String city;
    private final String district;
    private final String formatAddress;
    private final StreetNumber streetNumber;
    private final List<PoiItem> pois;

    RegeocodeAddress(StubPlaces.Place place, List<PoiItem> pois) {
        this.province = place == null ? "" : place.province;
        this.city = place == null ? "" : place.city;
        this.district = place == null ? "" : place.district;
        this.formatAddress = place == null ? "" : place.formatAddress();
        this.streetNumber = place == null ? new StreetNumber("", "") : new StreetNumber(place.street, place.number);
        this.pois = pois;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** Province, city, district, street and number in one string. */
    public String getFormatAddress() {
        return formatAddress;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    /** POIs within the query radius, nearest first. */
    public List<PoiItem> getPois() {
        return pois;
    }
}
