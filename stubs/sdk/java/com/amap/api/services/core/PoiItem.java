/* Stand-in for the AMap SDK's PoiItem: one place of interest found by a search, made from the stand-in place list. */
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String cityName;
    private final String adName;

    PoiItem(StubPlaces.Place place) {
        this.title = place.name;
        this.snippet = place.address;
        this.latLonPoint = new LatLonPoint(place.lat, place.lng);
        this.cityName = place.city;
        this.adName = place.district;
    }

    /** Name of the place. */
    public String getTitle() {
        return title;
    }

    /** Street address, without province, city and district. */
    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCityName() {
        return cityName;
    }

    /** District name. */
    public String getAdName() {
        return adName;
    }
}
