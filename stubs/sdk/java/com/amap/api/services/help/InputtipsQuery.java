/* Stand-in for the AMap SDK's InputtipsQuery: an input-tip request (keyword, city, whether to keep to the city). */
package com.amap.api.services.help;

public class InputtipsQuery {

    final String keyword;
    final String city;
    boolean cityLimit;

    /** city: a city name ("北京市" or "北京"), city code or adcode; empty for the whole country. */
    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** true: only places in the city; false: places in the city first, then the others. */
    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
