/*
 * Holds the address data that the picker parses from JSON with Gson. It keeps three flat lists of
 * provinces, cities and districts. The hierarchy is formed by matching each item's p value against
 * the i value of an item one level up.
 */
package com.cydavel.personal.widget.picker;

import java.io.Serializable;
import java.util.List;

public class AddressBean {

    /**
     * The picker reads all three lists without null checks, so the JSON must supply each of them.
     */
    private List<ItemBean> province;
    private List<ItemBean> city;
    private List<ItemBean> district;



    public List<ItemBean> getProvince() {
        return province;
    }

    public void setProvince(List<ItemBean> province) {
        this.province = province;
    }

    public List<ItemBean> getCity() {
        return city;
    }

    public void setCity(List<ItemBean> city) {
        this.city = city;
    }

    public List<ItemBean> getDistrict() {
        return district;
    }

    public void setDistrict(List<ItemBean> district) {
        this.district = district;
    }

    /**
     * All values are strings, so ids are compared with equals rather than numerically. Only the
     * items are Serializable, not the enclosing bean.
     */
    public static class ItemBean implements Serializable {
        /**
         * city id
         */
        private String i;
        /**
         * city name
         */
        private String n;
        /**
         * parent city id
         */
        private String p;
        /**
         * city center lat
         */
        private String center_lat;
        /**
         * city center lng
         */
        private String center_lng;

        public String getCenter_lng() {
            return center_lng;
        }

        public void setCenter_lng(String center_lng) {
            this.center_lng = center_lng;
        }

        public String getCenter_lat() {
            return center_lat;
        }

        public void setCenter_lat(String center_lat) {
            this.center_lat = center_lat;
        }

        public String getI() {
            return i;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getN() {
            return n;
        }

        public void setN(String n) {
            this.n = n;
        }

        public String getP() {
            return p;
        }

        public void setP(String p) {
            this.p = p;
        }
    }
}
