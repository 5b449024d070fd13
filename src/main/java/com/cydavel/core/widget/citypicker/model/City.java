/*
 * An immutable city record: every field is set once in the constructor and only read afterwards.
 * CityData builds its table from it and sorts and searches on pinyin and name. Coordinates are
 * kept as the strings passed in, with no parsing.
 */
package com.cydavel.core.widget.citypicker.model;

/**
 * 城市：名称、省份、拼音、城市编码和中心点坐标（字符串形式的纬度、经度）
 */
public class City {
    private final String name;
    private final String province;
    private final String pinyin;
    private final String code;
    private final String lat;
    private final String lng;

    public City(String name, String province, String pinyin, String code, String lat, String lng) {
        this.name = name;
        this.province = province;
        this.pinyin = pinyin;
        this.code = code;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getCode() {
        return code;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
