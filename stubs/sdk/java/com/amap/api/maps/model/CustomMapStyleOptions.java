/* Stand-in for the AMap SDK's CustomMapStyleOptions: holds the custom style data handed to AMap.setCustomMapStyle. */
package com.amap.api.maps.model;

public class CustomMapStyleOptions {

    private byte[] styleData;
    private byte[] styleExtraData;

    public CustomMapStyleOptions setStyleData(byte[] styleData) {
        this.styleData = styleData;
        return this;
    }

    public CustomMapStyleOptions setStyleExtraData(byte[] styleExtraData) {
        this.styleExtraData = styleExtraData;
        return this;
    }
}
