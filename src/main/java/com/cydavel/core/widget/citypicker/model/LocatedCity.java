/*
 * Located-city entry for the city picker; the constructor passes an empty string as City's third
 * argument.
 */
package com.cydavel.core.widget.citypicker.model;

/**
 * 定位得到的城市，显示在列表最前面
 */
public class LocatedCity extends City {

    public LocatedCity(String name, String province, String code, String lat, String lng) {
        super(name, province, "", code, lat, lng);
    }
}
