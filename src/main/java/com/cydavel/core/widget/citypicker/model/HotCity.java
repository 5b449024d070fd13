/*
 * Hot-city entry for the city picker; the constructor passes an empty string as City's third
 * argument.
 */
package com.cydavel.core.widget.citypicker.model;

/**
 * 热门城市，显示在定位城市之后
 */
public class HotCity extends City {

    public HotCity(String name, String province, String code, String lat, String lng) {
        super(name, province, "", code, lat, lng);
    }
}
