/*
 * Stand-in for the AMap SDK's GeocodeResult: the answer type of forward geocoding. The app only
 * names it in OnGeocodeSearchListener and never asks for forward geocoding, so none is ever made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
