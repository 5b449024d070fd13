/*
 * Part of the AMap SDK stand-in (no such class in the SDK): the small place list that the location,
 * geocoding, input-tip, POI, distance and route stand-ins answer from, plus the distance arithmetic
 * they share. Province / city / district names follow the app's assets/address.json
 * (北京市/北京市/朝阳区, 上海市/上海市/浦东新区, 广东省/广州市/天河区, 广东省/深圳市/南山区 ...).
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class StubPlaces {

    /** A place farther than this from every listed place has no address. */
    public static final double ADDRESS_RANGE_METRES = 50000;

    private static final double EARTH_RADIUS_METRES = 6371000;

    public static final class Place {
        public final String name;
        /** Street address without province/city/district, e.g. "建国门外大街1号". */
        public final String address;
        public final String province;
        public final String city;
        public final String district;
        public final String adcode;
        public final String citycode;
        public final String street;
        public final String number;
        public final double lat;
        public final double lng;
        public final String type;

        Place(String name, String province, String city, String district, String adcode, String citycode,
              String street, String number, double lat, double lng, String type) {
            this.name = name;
            // With an empty number, as for 天安门广场, the address is the street name alone.
            this.address = street + number;
            this.province = province;
            this.city = city;
            this.district = district;
            this.adcode = adcode;
            this.citycode = citycode;
            this.street = street;
            this.number = number;
            this.lat = lat;
            this.lng = lng;
            this.type = type;
        }

        /** Province, city (when it differs from the province), district, street and number. */
        public String formatAddress() {
            return regionName() + address;
        }

        /** Province, city (when it differs from the province) and district, e.g. "广东省广州市天河区". */
        public String regionName() {
            return (province.equals(city) ? province : province + city) + district;
        }
    }

    private static final List<Place> PLACES;

    static {
        List<Place> list = new ArrayList<>();
        // 北京市
        list.add(bj("天安门广场", "东城区", "110101", "东长安街", "", 39.903738, 116.397827, "风景名胜;公园广场"));
        list.add(bj("北京站", "东城区", "110101", "毛家湾胡同", "甲13号", 39.902842, 116.427048, "交通设施服务;火车站"));
        list.add(bj("国贸商城", "朝阳区", "110105", "建国门外大街", "1号", 39.909630, 116.460990, "购物服务;商场"));
        list.add(bj("三里屯太古里", "朝阳区", "110105", "三里屯路", "19号", 39.934440, 116.454690, "购物服务;商场"));
        list.add(bj("朝阳公园", "朝阳区", "110105", "朝阳公园南路", "1号", 39.940500, 116.478300, "风景名胜;公园广场"));
        list.add(bj("望京SOHO", "朝阳区", "110105", "阜通东大街", "6号", 39.996680, 116.480690, "商务住宅;楼宇"));
        list.add(bj("中关村广场购物中心", "海淀区", "110108", "中关村大街", "19号", 39.982460, 116.315480, "购物服务;商场"));
        list.add(bj("北京大学", "海淀区", "110108", "颐和园路", "5号", 39.992760, 116.310400, "科教文化服务;学校"));
        // 上海市
        list.add(sh("东方明珠广播电视塔", "浦东新区", "310115", "世纪大道", "1号", 31.239703, 121.499718, "风景名胜;景点"));
        list.add(sh("上海中心大厦", "浦东新区", "310115", "银城中路", "501号", 31.233510, 121.505600, "商务住宅;楼宇"));
        list.add(sh("正大广场", "浦东新区", "310115", "陆家嘴西路", "168号", 31.236880, 121.497530, "购物服务;商场"));
        list.add(sh("世纪公园", "浦东新区", "310115", "锦绣路", "1001号", 31.216140, 121.551410, "风景名胜;公园广场"));
        list.add(sh("上海浦东国际机场", "浦东新区", "310115", "迎宾大道", "6000号", 31.143380, 121.808600, "交通设施服务;机场"));
        list.add(sh("外滩", "黄浦区", "310101", "中山东一路", "", 31.240210, 121.490470, "风景名胜;景点"));
        list.add(sh("人民广场", "黄浦区", "310101", "人民大道", "120号", 31.231670, 121.475510, "风景名胜;公园广场"));
        list.add(sh("港汇恒隆广场", "徐汇区", "310104", "虹桥路", "1号", 31.195950, 121.437190, "购物服务;商场"));
        // 广东省广州市
        list.add(gz("天河城", "天河区", "440106", "天河路", "208号", 23.132480, 113.322890, "购物服务;商场"));
        list.add(gz("正佳广场", "天河区", "440106", "天河路", "228号", 23.132070, 113.327230, "购物服务;商场"));
        list.add(gz("广州东站", "天河区", "440106", "东站路", "1号", 23.150550, 113.324900, "交通设施服务;火车站"));
        list.add(gz("花城广场", "天河区", "440106", "花城大道", "", 23.119390, 113.326160, "风景名胜;公园广场"));
        list.add(gz("北京路步行街", "越秀区", "440104", "北京路", "", 23.125180, 113.269340, "购物服务;步行街"));
        list.add(gz("广州火车站", "越秀区", "440104", "环市西路", "159号", 23.149030, 113.257360, "交通设施服务;火车站"));
        // 广东省深圳市
        list.add(sz("海岸城", "南山区", "440305", "文心五路", "33号", 22.517250, 113.936230, "购物服务;商场"));
        list.add(sz("深圳大学", "南山区", "440305", "南海大道", "3688号", 22.533280, 113.936190, "科教文化服务;学校"));
        list.add(sz("世界之窗", "南山区", "440305", "深南大道", "9037号", 22.536340, 113.973380, "风景名胜;景点"));
        list.add(sz("深圳湾公园", "南山区", "440305", "滨海大道", "", 22.510720, 113.952850, "风景名胜;公园广场"));
        list.add(sz("深圳市民中心", "福田区", "440304", "福中三路", "", 22.543090, 114.059560, "政府机构及社会团体;政府机关"));
        list.add(sz("华强北步行街", "福田区", "440304", "华强北路", "", 22.545650, 114.085360, "购物服务;步行街"));
        PLACES = Collections.unmodifiableList(list);
    }

    private StubPlaces() {
    }

    private static Place bj(String name, String district, String adcode, String street, String number,
                            double lat, double lng, String type) {
        return new Place(name, "北京市", "北京市", district, adcode, "010", street, number, lat, lng, type);
    }

    private static Place sh(String name, String district, String adcode, String street, String number,
                            double lat, double lng, String type) {
        return new Place(name, "上海市", "上海市", district, adcode, "021", street, number, lat, lng, type);
    }

    private static Place gz(String name, String district, String adcode, String street, String number,
                            double lat, double lng, String type) {
        return new Place(name, "广东省", "广州市", district, adcode, "020", street, number, lat, lng, type);
    }

    private static Place sz(String name, String district, String adcode, String street, String number,
                            double lat, double lng, String type) {
        return new Place(name, "广东省", "深圳市", district, adcode, "0755", street, number, lat, lng, type);
    }

    public static List<Place> all() {
        return PLACES;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Math.min caps sqrt(a) at 1, so rounding just above 1 for nearly antipodal points cannot
        // make asin return NaN.
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    public static double distance(LatLonPoint from, LatLonPoint to) {
        return distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    /** The nearest place within ADDRESS_RANGE_METRES, or null. */
    public static Place nearest(double lat, double lng) {
        List<Place> near = within(lat, lng, ADDRESS_RANGE_METRES);
        return near.isEmpty() ? null : near.get(0);
    }

    /** The places within radius metres, nearest first. */
    public static List<Place> within(final double lat, final double lng, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            if (distance(lat, lng, place.lat, place.lng) <= radius) {
                found.add(place);
            }
        }
        // Collections.sort is stable, so places at equal distance keep their list order, and
        // nearest then returns the one listed first.
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return found;
    }

    /**
     * Whether a place lies in a city given by name ("深圳市" or "深圳"), city code ("0755") or adcode.
     * An empty city matches every place.
     */
    public static boolean inCity(Place place, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim();
        // A bare name gets "市" appended, so "深圳" matches "深圳市". A district name such as "南山区"
        // matches no place, since district is not compared.
        return place.city.equals(c) || place.city.equals(c + "市") || place.citycode.equals(c)
                || place.adcode.equals(c);
    }

    /** The place as a POI item. */
    public static PoiItem toPoiItem(Place place) {
        return new PoiItem(place);
    }
}
