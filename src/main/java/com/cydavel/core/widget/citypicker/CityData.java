/*
 * Holds a fixed table of twelve cities, sorted once by pinyin when the class loads and exposed as
 * an unmodifiable list. search filters that list. The dialog shows all() under its all-cities
 * header and replaces it with search() results while a keyword is typed.
 */
package com.cydavel.core.widget.citypicker;

import com.cydavel.core.widget.citypicker.model.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市选择器内置的城市表（按拼音排序）
 */
final class CityData {

    private static final List<City> CITIES;

    static {
        List<City> list = new ArrayList<>();
        list.add(new City("北京市", "北京市", "beijing", "010", "39.904989", "116.405285"));
        list.add(new City("上海市", "上海市", "shanghai", "021", "31.231706", "121.472644"));
        list.add(new City("广州市", "广东省", "guangzhou", "020", "23.125178", "113.280637"));
        list.add(new City("深圳市", "广东省", "shenzhen", "0755", "22.547000", "114.085947"));
        list.add(new City("杭州市", "浙江省", "hangzhou", "0571", "30.287459", "120.153576"));
        list.add(new City("南京市", "江苏省", "nanjing", "025", "32.041544", "118.767413"));
        list.add(new City("苏州市", "江苏省", "suzhou", "0512", "31.298886", "120.585316"));
        list.add(new City("天津市", "天津市", "tianjin", "022", "39.125596", "117.190182"));
        list.add(new City("重庆市", "重庆市", "chongqing", "023", "29.533155", "106.504962"));
        list.add(new City("成都市", "四川省", "chengdu", "028", "30.659462", "104.065735"));
        list.add(new City("武汉市", "湖北省", "wuhan", "027", "30.584355", "114.298572"));
        list.add(new City("西安市", "陕西省", "xian", "029", "34.263161", "108.948024"));
        // Plain string order on the lowercase pinyin gives beijing, chengdu, chongqing, guangzhou
        // and so on. Search results keep this order.
        Collections.sort(list, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return a.getPinyin().compareTo(b.getPinyin());
            }
        });
        // All callers share this one instance, and any add or remove on it throws.
        CITIES = Collections.unmodifiableList(list);
    }

    private CityData() {
    }

    static List<City> all() {
        return CITIES;
    }

    /**
     * 按名称（包含）或拼音（前缀，不分大小写）查找
     */
    static List<City> search(String keyword) {
        List<City> result = new ArrayList<>();
        // The keyword must not be null. Pinyin entries are already lowercase, so lowering the key
        // alone makes the prefix match case-insensitive.
        String key = keyword.trim().toLowerCase();
        if (key.length() == 0) {
            return result;
        }
        for (City city : CITIES) {
            // Names use a substring test and pinyin a prefix test. For example, "sh" matches
            // shanghai and shenzhen, and "州" matches 广州市, 杭州市 and 苏州市.
            if (city.getName().contains(key) || city.getPinyin().startsWith(key)) {
                result.add(city);
            }
        }
        return result;
    }
}
