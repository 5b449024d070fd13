/* Part of the API stand-in (the app's server replacement): sending goods and the orders.
 * Car types, goods types and the booking time slots (computed from the current time) for long-haul
 * (L), same-city (C) and express (E) orders; same-city / express freight from the straight-line
 * (haversine) distance of the two points and the car type's rates; file uploads; placing orders
 * (long-haul: orderCount orders, one per request otherwise; the answer's data is the order codes
 * joined by commas); details, applicants, choosing a driver, cancel, confirm, payment requests,
 * the state and the paged lists by category.
 * States: 10000 waiting for a driver, 20000 driver chosen (waiting for the driver to confirm),
 * 30000 driver confirmed (waiting to depart), 40000 in transport, 50000 receipt uploaded (for C / E
 * the order is then finished), 60000 finished (delivery confirmed), 99999 cancelled.
 * Payments never complete by themselves: payOrder records the request and answers what WeChat Pay /
 * Alipay need to start (they fail on the client here).
 * Stand-in-only endpoints (the other side of the business; no token; orderCode, driverId, price in
 * cents, as query, form or multipart fields):
 *   /stub/driver/apply?orderCode=&driverId=[&price=]  a seed driver applies (L) or takes (C / E) an
 *       order; without price the consignor's price is accepted;
 *   /stub/driver/accept?orderCode=&driverId=     the chosen driver confirms: 20000 -> 30000;
 *   /stub/driver/depart (or /stub/driver/transport)  the driver departs: 20000 / 30000 -> 40000;
 *   /stub/driver/deliver (optional image parts)  the goods arrive: 40000 -> 50000;
 *   /stub/driver/receipt (multipart image parts)  the driver uploads receipt pictures (fileDtos with
 *       imgType 2); 40000 -> 50000;
 *   /stub/pay/notify?tradeNo=   the payment provider reports a payment as paid (an order's freight or
 *       a store deposit); the trade number is in the pay parameters (outTradeNo / out_trade_no) and
 *       in the order details (tradeNo).
 * Each answers the order details (or the deposit info). */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class OrderApi {
    public static final int WAITING = 10000;
    public static final int CHOSEN = 20000;
    public static final int ACCEPTED = 30000;
    public static final int TRANSPORT = 40000;
    public static final int RECEIPT = 50000;
    public static final int DONE = 60000;
    public static final int CANCELLED = 99999;

    private static final int PAGE_SIZE = 10;
    private static final int MAX_LINE_COUNT = 5;
    private static final int MAX_PHOTOS = 3;
    /** 支付参数里的应用编号（与 App 初始化微信支付时用的一致） */
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final String WX_MCH_ID = "1900000109";
    private static final String ALI_APP_ID = "2021000000000001";
    private static final DateTimeFormatter CODE_TIME = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    /** 一个订单 */
    static final class Order {
        String code;
        String type;
        long userId;
        int state;
        long createMillis;
        /** 完成（60000，或城配 / 快送 50000）的时间，未完成为 0 */
        long doneMillis;
        /** 下单时的字段 */
        final JSONObject data = new JSONObject(true);
        final List<JSONObject> applicants = new ArrayList<>();
        /** 轨迹，新的在前 */
        final List<JSONObject> flows = new ArrayList<>();
        final List<JSONObject> files = new ArrayList<>();
        final List<JSONObject> payments = new ArrayList<>();
        /** 选中的司机（报名记录），没有为 null */
        JSONObject driver;
        /** 运价（分）：货主定价，选司机后为司机报价 */
        long price;
        int paymentStatus;
        String cancelReason;
    }

    static final class State {
        final Map<String, Order> byCode = new LinkedHashMap<>();
        /** 支付流水号 -> 订单 */
        final Map<String, Order> trades = new LinkedHashMap<>();
        int seq;
        KeyPair aliKeys;
        final String wxKey = hex(random(16));
    }

    private OrderApi() {
    }

    public static void register(final ApiServer s) {
        s.route("/v4/line/cartype", req -> {
            req.user();
            return BusinessSeed.of(s).carTypes(BusinessSeed.LINE);
        });
        s.route("/v4/city/cartype", req -> {
            req.user();
            return BusinessSeed.of(s).carTypes(BusinessSeed.CITY);
        });
        s.route("/v4/express/cartype", req -> {
            req.user();
            return BusinessSeed.of(s).carTypes(BusinessSeed.EXPRESS);
        });
        s.route("/v4/line/goods", req -> {
            req.user();
            return BusinessSeed.of(s).goodsTypes();
        });
        s.route("/v4/line/time", req -> {
            req.user();
            return lineTimes(s);
        });
        s.route("/v4/city/time", req -> {
            req.user();
            return cityTimes(s, BusinessSeed.CITY);
        });
        s.route("/v4/express/time", req -> {
            req.user();
            return cityTimes(s, BusinessSeed.EXPRESS);
        });
        s.route("/v4/city/cost", req -> cost(s, req, BusinessSeed.CITY));
        s.route("/v4/express/cost", req -> cost(s, req, BusinessSeed.EXPRESS));
        s.route("/v4/common/upload", req -> upload(s, req));
        s.route("/v4/line/place", req -> placeLine(s, req));
        s.route("/v4/city/place", req -> placeCity(s, req, "C"));
        s.route("/v4/express/place", req -> placeCity(s, req, "E"));
        s.route("/v4/order/details", req -> detail(s, own(s, req)));
        s.route("/v4/order/state", req -> own(s, req).state);
        s.route("/v4/line/driver/apply", req -> applicants(s, own(s, req)));
        s.route("/v4/line/driver/checked", req -> selectDriver(s, req));
        s.route("/v4/order/cancel", req -> cancel(s, req));
        s.route("/v4/line/confirm", req -> confirm(s, req));
        s.route("/v4/line/pay", req -> pay(s, req));
        s.routePrefix("/v4/order/list/", req -> list(s, req));

        s.route("/stub/driver/apply", req -> driverApply(s, req));
        s.route("/stub/driver/accept", req -> driverAccept(s, req));
        s.route("/stub/driver/depart", req -> driverDepart(s, req));
        s.route("/stub/driver/transport", req -> driverDepart(s, req));
        s.route("/stub/driver/deliver", req -> driverDeliver(s, req, false));
        s.route("/stub/driver/receipt", req -> driverDeliver(s, req, true));
        s.route("/stub/pay/notify", req -> payNotify(s, req));
    }

    private static State state(ApiServer s) {
        return s.ext(State.class);
    }

    // ---------------------------------------------------------------- for the other areas

    /** 用户的全部订单（详情），新的在前 */
    public static List<JSONObject> ordersOf(ApiServer s, long userId) {
        List<JSONObject> out = new ArrayList<>();
        for (Order o : sorted(s, userId)) {
            out.add(detail(s, o));
        }
        return out;
    }

    /** 用户与某司机的订单（详情，司机接了的），新的在前 */
    public static List<JSONObject> ordersWithDriver(ApiServer s, long userId, String driverId) {
        List<JSONObject> out = new ArrayList<>();
        for (Order o : sorted(s, userId)) {
            if (o.driver != null && o.driver.getString("driverId").equals(driverId)) {
                out.add(detail(s, o));
            }
        }
        return out;
    }

    /** 用户交给某司机、未取消的订单数 */
    public static int takenCount(ApiServer s, long userId, String driverId) {
        int n = 0;
        for (Order o : state(s).byCode.values()) {
            if (o.userId == userId && o.state != CANCELLED && o.driver != null
                    && o.driver.getString("driverId").equals(driverId)) {
                n++;
            }
        }
        return n;
    }

    /** 用户未取消的订单数 */
    public static int orderSum(ApiServer s, long userId) {
        int n = 0;
        for (Order o : state(s).byCode.values()) {
            if (o.userId == userId && o.state != CANCELLED) {
                n++;
            }
        }
        return n;
    }

    /** 到 millis 为止已完成订单的运费合计（分） */
    public static long completedFreight(ApiServer s, long userId, long millis) {
        long sum = 0;
        for (Order o : state(s).byCode.values()) {
            if (o.userId == userId && o.doneMillis > 0 && o.doneMillis <= millis && o.state != CANCELLED) {
                sum += o.price;
            }
        }
        return sum;
    }

    /** 一笔支付流水是否是订单的 */
    static boolean isOrderTrade(ApiServer s, String tradeNo) {
        return state(s).trades.containsKey(tradeNo);
    }

    private static List<Order> sorted(ApiServer s, long userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : state(s).byCode.values()) {
            if (o.userId == userId) {
                list.add(o);
            }
        }
        list.sort((a, b) -> {
            int c = Long.compare(b.createMillis, a.createMillis);
            return c != 0 ? c : b.code.compareTo(a.code);
        });
        return list;
    }

    // ---------------------------------------------------------------- time slots

    /** 干线：[{vehicleDate: yyyy-MM-dd, vehicleTime: ["HH:00", …]}]，每天一项（从今天起），从现在起留出提前量 */
    private static JSONArray lineTimes(ApiServer s) {
        JSONObject cfg = BusinessSeed.of(s).timeSlots(BusinessSeed.LINE);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime earliest = now.plusHours(cfg.getIntValue("leadHours"));
        JSONArray out = new JSONArray();
        for (int d = 0; d < cfg.getIntValue("days"); d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            JSONArray hours = new JSONArray();
            for (int h = cfg.getIntValue("firstHour"); h <= cfg.getIntValue("lastHour"); h++) {
                if (!day.atTime(h, 0).isBefore(earliest)) {
                    hours.add(String.format(Locale.ROOT, "%02d:00", h));
                }
            }
            // 没有可选时段的一天（如今天已过营业时间）也列出，时段为空
            JSONObject o = new JSONObject(true);
            o.put("vehicleDate", day.format(Util.DATE));
            o.put("vehicleTime", hours);
            out.add(o);
        }
        return out;
    }

    /**
     * 同城 / 快送：[{vehicleDate, vehicleDay, hourList: [{hours, minutes: [...]}]}, …, {orderDeadTime}]；
     * 服务时间内今天的第一项是"现在 / 立即"（立即发货）
     */
    private static JSONArray cityTimes(ApiServer s, String kind) {
        JSONObject cfg = BusinessSeed.of(s).timeSlots(kind);
        int first = cfg.getIntValue("firstHour");
        int last = cfg.getIntValue("lastHour");
        int step = Math.max(1, cfg.getIntValue("minuteStep"));
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime earliest = now.plusMinutes(cfg.getIntValue("leadMinutes"));
        JSONArray out = new JSONArray();
        LocalDateTime lastSlot = null;
        for (int d = 0; d < cfg.getIntValue("days"); d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            JSONArray hourList = new JSONArray();
            // the app reads the first entry of the first day as "立即发货", so it leads at every hour
            if (d == 0) {
                JSONObject nowItem = new JSONObject(true);
                nowItem.put("hours", "现在");
                JSONArray m = new JSONArray();
                m.add("立即");
                nowItem.put("minutes", m);
                hourList.add(nowItem);
            }
            for (int h = first; h <= last; h++) {
                JSONArray minutes = new JSONArray();
                for (int m = 0; m < 60; m += step) {
                    LocalDateTime slot = day.atTime(h, m);
                    if (!slot.isBefore(earliest)) {
                        minutes.add(String.format(Locale.ROOT, "%02d", m));
                        lastSlot = slot;
                    }
                }
                if (!minutes.isEmpty()) {
                    JSONObject item = new JSONObject(true);
                    item.put("hours", String.format(Locale.ROOT, "%02d", h));
                    item.put("minutes", minutes);
                    hourList.add(item);
                }
            }
            // 没有可选时段的一天也列出，hourList 为空
            JSONObject o = new JSONObject(true);
            o.put("vehicleDate", day.format(Util.DATE));
            o.put("vehicleDay", dayName(d, day));
            o.put("hourList", hourList);
            out.add(o);
        }
        if (lastSlot != null) {
            JSONObject dead = new JSONObject(true);
            dead.put("orderDeadTime", lastSlot.format(Util.DATE_TIME));
            out.add(dead);
        }
        return out;
    }

    private static String dayName(int offset, LocalDate day) {
        switch (offset) {
            case 0:
                return "今天";
            case 1:
                return "明天";
            case 2:
                return "后天";
            default:
                return day.format(DateTimeFormatter.ofPattern("MM月dd日"));
        }
    }

    // ---------------------------------------------------------------- freight

    /** 同城 / 快送运费：{freight（分）, distance（公里，一位小数）, standardPrice, carTypeIds} */
    private static Object cost(ApiServer s, Req req, String kind) throws ApiException {
        req.user();
        List<JSONObject> models = models(s, kind, Util.required(req, "carTypeIds", "请选择车型"));
        double[] from = point(Util.required(req, "sendAddressXY", "请选择发货地址"), "发货地址坐标错误");
        double[] to = point(Util.required(req, "receiveAddressXY", "请选择收货地址"), "收货地址坐标错误");
        double km = round1(BusinessSeed.haversineKm(from[1], from[0], to[1], to[0]));
        long freight = freight(models, km);
        JSONObject o = new JSONObject(true);
        o.put("freight", freight);
        o.put("distance", BigDecimal.valueOf(km).setScale(1, RoundingMode.HALF_UP).toPlainString());
        o.put("standardPrice", freight);
        o.put("carTypeIds", Util.required(req, "carTypeIds", "请选择车型"));
        return o;
    }

    /** 所选车型中最贵的运费 */
    private static long freight(List<JSONObject> models, double km) {
        long max = 0;
        for (JSONObject m : models) {
            max = Math.max(max, BusinessSeed.freightCents(m, km));
        }
        return max;
    }

    private static List<JSONObject> models(ApiServer s, String kind, String ids) throws ApiException {
        List<JSONObject> out = new ArrayList<>();
        if (BusinessSeed.blank(ids)) {
            throw new ApiException("请选择车型");
        }
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JSONObject m = BusinessSeed.of(s).carModel(kind, id.trim());
            if (m == null) {
                throw new ApiException("车型不存在");
            }
            out.add(m);
        }
        if (out.isEmpty()) {
            throw new ApiException("请选择车型");
        }
        return out;
    }

    /** "lng,lat" -> {lng, lat} */
    private static double[] point(String xy, String message) throws ApiException {
        String[] p = xy.split(",");
        if (p.length != 2) {
            throw new ApiException(message);
        }
        double lng = BusinessSeed.number(p[0], Double.NaN, message);
        double lat = BusinessSeed.number(p[1], Double.NaN, message);
        checkLatLng(lat, lng, message);
        return new double[]{lng, lat};
    }

    private static void checkLatLng(double lat, double lng, String message) throws ApiException {
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180
                || (lat == 0 && lng == 0)) {
            throw new ApiException(message);
        }
    }

    private static double round1(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    // ---------------------------------------------------------------- upload

    /** 上传一个文件（字段 file）：{key, url} */
    private static Object upload(ApiServer s, Req req) throws ApiException {
        req.user();
        Upload f = req.file("file");
        if (f == null && !req.files().isEmpty()) {
            f = req.files().get(0);
        }
        if (f == null) {
            throw new ApiException("请选择要上传的文件");
        }
        if (f.bytes.length == 0) {
            throw new ApiException("文件为空");
        }
        String key = s.db().saveUpload(f);
        JSONObject o = new JSONObject(true);
        o.put("key", key);
        o.put("url", s.db().urlOf(key));
        return o;
    }

    // ---------------------------------------------------------------- placing orders

    /** 干线下单：orderCount 个订单，答复订单号以逗号连接 */
    private static Object placeLine(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        JSONObject b = req.json();
        List<JSONObject> models = models(s, BusinessSeed.LINE, text(b, "carTypeId"));
        JSONObject data = new JSONObject(true);
        data.put("carTypeId", ids(models));
        data.put("carTypeName", names(models));
        putAddress(b, data, false);
        double weight = BusinessSeed.number(text(b, "goodsWeight"), 0, "货物重量格式错误");
        double volume = BusinessSeed.number(text(b, "goodsVolume"), 0, "货物体积格式错误");
        if (weight < 0 || volume < 0) {
            throw new ApiException("货物重量格式错误");
        }
        if (weight == 0 && volume == 0) {
            throw new ApiException("请输入货物重量");
        }
        putGoods(s, b, data);
        data.put("goodsWeight", weight);
        data.put("goodsVolume", volume);
        data.put("sendTime", BusinessSeed.time(sendTime(text(b, "sendTime"), false)));
        int count = (int) BusinessSeed.number(text(b, "orderCount"), 1, "下单数量格式错误");
        if (count < 1) {
            throw new ApiException("下单数量格式错误");
        }
        if (count > MAX_LINE_COUNT) {
            throw new ApiException("最多一次下" + MAX_LINE_COUNT + "单");
        }
        data.put("orderCount", count);
        long price = BusinessSeed.centsOrDefault(text(b, "consignorPrice"), 0, "运价格式错误");
        data.put("consignorPrice", price);
        data.put("standardPrice", 0);
        int payType = (int) BusinessSeed.number(text(b, "orderPayType"), 1, "支付方式错误");
        if (payType != 1 && payType != 2) {
            throw new ApiException("支付方式错误");
        }
        data.put("orderPayType", payType);
        data.put("receiptType", receiptType(text(b, "receiptType")));
        data.put("driverWhetherMargin", "1".equals(text(b, "driverWhetherMargin")) ? 1 : 0);
        data.put("oilPrice", BusinessSeed.centsOrDefault(text(b, "oilPrice"), 0, "油卡金额格式错误"));
        data.put("oilCard", "1".equals(text(b, "oilCard")) ? 1 : 0);
        data.put("kmSum", round1(BusinessSeed.number(text(b, "kmSum"), 0, "里程格式错误")));
        data.put("carry", 0);
        data.put("cart", 0);
        data.put("isNow", 0);
        data.put("remarks", remarks(b));
        List<JSONObject> files = files(s, b);
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            Order o = newOrder(s, u.id, "L", data, price, files);
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(o.code);
        }
        return codes.toString();
    }

    /** 同城（C）/ 快送（E）下单：一个订单，运费按两点距离复核 */
    private static Object placeCity(ApiServer s, Req req, String type) throws ApiException {
        Db.User u = req.user();
        JSONObject b = req.json();
        String kind = "C".equals(type) ? BusinessSeed.CITY : BusinessSeed.EXPRESS;
        List<JSONObject> models = models(s, kind, text(b, "carTypeId"));
        JSONObject data = new JSONObject(true);
        data.put("carTypeId", ids(models));
        data.put("carTypeName", names(models));
        putAddress(b, data, true);
        double km = round1(BusinessSeed.haversineKm(data.getDoubleValue("sendLat"), data.getDoubleValue("sendLon"),
                data.getDoubleValue("receiveLat"), data.getDoubleValue("receiveLon")));
        long standard = freight(models, km);
        boolean now = "1".equals(text(b, "isNow"));
        data.put("isNow", now ? 1 : 0);
        data.put("sendTime", BusinessSeed.time(now ? System.currentTimeMillis() : sendTime(text(b, "sendTime"), true)));
        long price = BusinessSeed.centsOrDefault(text(b, "consignorPrice"), 0, "运价格式错误");
        if (price <= 0) {
            throw new ApiException("输入的运价不合理");
        }
        int count = (int) BusinessSeed.number(text(b, "orderCount"), 1, "件数格式错误");
        if (count < 1) {
            throw new ApiException("件数格式错误");
        }
        data.put("orderCount", count);
        data.put("consignorPrice", price);
        data.put("standardPrice", standard);
        data.put("kmSum", km);
        data.put("orderPayType", 1);
        data.put("receiptType", "C".equals(type) ? receiptType(text(b, "receiptType")) : 0);
        data.put("carry", "1".equals(text(b, "carry")) ? 1 : 0);
        data.put("cart", "C".equals(type) && "1".equals(text(b, "cart")) ? 1 : 0);
        data.put("goodsIds", "");
        data.put("goodsNames", "");
        data.put("goodsWeight", 0);
        data.put("goodsVolume", 0);
        data.put("driverWhetherMargin", 0);
        data.put("oilPrice", 0);
        data.put("oilCard", 0);
        data.put("remarks", remarks(b));
        Order o = newOrder(s, u.id, type, data, price, files(s, b));
        return o.code;
    }

    private static String text(JSONObject b, String key) {
        Object v = b.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static String ids(List<JSONObject> models) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject m : models) {
            sb.append(sb.length() == 0 ? "" : ",").append(m.getString("carTypeId"));
        }
        return sb.toString();
    }

    private static String names(List<JSONObject> models) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject m : models) {
            sb.append(sb.length() == 0 ? "" : ",").append(m.getString("carTypeName"));
        }
        return sb.toString();
    }

    /** 收发货省市区、详细地址与坐标；withAddress 时坐标必填 */
    private static void putAddress(JSONObject b, JSONObject data, boolean withAddress) throws ApiException {
        String[] keys = {"sendProvince", "sendCity", "sendArea", "receiveProvince", "receiveCity", "receiveArea"};
        for (String k : keys) {
            String v = text(b, k);
            if (BusinessSeed.blank(v) && (!withAddress || k.endsWith("Province"))) {
                throw new ApiException("请将地址选择完整");
            }
            data.put(k, BusinessSeed.blank(v) ? "" : v.trim());
        }
        for (String side : new String[]{"send", "receive"}) {
            String lat = text(b, side + "Lat");
            String lon = text(b, side + "Lon");
            if (BusinessSeed.blank(lat) || BusinessSeed.blank(lon)) {
                if (withAddress) {
                    throw new ApiException("请将地址选择完整");
                }
                continue;
            }
            double la = BusinessSeed.number(lat, Double.NaN, "地址坐标错误");
            double lo = BusinessSeed.number(lon, Double.NaN, "地址坐标错误");
            checkLatLng(la, lo, "地址坐标错误");
            data.put(side + "Lat", la);
            data.put(side + "Lon", lo);
        }
        String sendAddress = text(b, "sendAddress");
        String receiveAddress = text(b, "receiveAddress");
        if (withAddress) {
            if (BusinessSeed.blank(sendAddress) || BusinessSeed.blank(receiveAddress)) {
                throw new ApiException("请将地址选择完整");
            }
        } else {
            sendAddress = data.getString("sendProvince") + data.getString("sendCity") + data.getString("sendArea");
            receiveAddress = data.getString("receiveProvince") + data.getString("receiveCity") + data.getString("receiveArea");
        }
        data.put("sendAddress", sendAddress.trim());
        data.put("receiveAddress", receiveAddress.trim());
        data.put("saddress", sendAddress.trim());
        data.put("raddress", receiveAddress.trim());
    }

    /** 货物类型：编号须在常见货物里，名称取种子里的 */
    private static void putGoods(ApiServer s, JSONObject b, JSONObject data) throws ApiException {
        String ids = text(b, "goodsIds");
        JSONArray all = BusinessSeed.of(s).goodsTypes();
        StringBuilder idOut = new StringBuilder();
        StringBuilder nameOut = new StringBuilder();
        if (!BusinessSeed.blank(ids)) {
            for (String id : ids.split(",")) {
                String found = null;
                for (int i = 0; i < all.size(); i++) {
                    if (all.getJSONObject(i).getString("id").equals(id.trim())) {
                        found = all.getJSONObject(i).getString("name");
                    }
                }
                if (found == null) {
                    throw new ApiException("货物类型不存在");
                }
                idOut.append(idOut.length() == 0 ? "" : ",").append(id.trim());
                nameOut.append(nameOut.length() == 0 ? "" : ",").append(found);
            }
        }
        data.put("goodsIds", idOut.toString());
        data.put("goodsNames", nameOut.toString());
    }

    /** 用车时间：须能解析，不能早于现在 */
    private static long sendTime(String text, boolean withMinutes) throws ApiException {
        if (BusinessSeed.blank(text)) {
            throw new ApiException("请选择用车时间");
        }
        long t = BusinessSeed.parseTime(text);
        if (t < 0) {
            throw new ApiException("用车时间格式错误");
        }
        long slack = withMinutes ? 5 * 60 * 1000L : 60 * 60 * 1000L;
        if (t < System.currentTimeMillis() - slack) {
            throw new ApiException("用车时间已过，请重新选择");
        }
        return t;
    }

    private static int receiptType(String v) throws ApiException {
        if (BusinessSeed.blank(v) || "0".equals(v.trim())) {
            return 0;
        }
        if ("1".equals(v.trim())) {
            return 1;
        }
        throw new ApiException("回单类型错误");
    }

    private static String remarks(JSONObject b) throws ApiException {
        String r = text(b, "remarks");
        if (BusinessSeed.blank(r)) {
            return "";
        }
        if (r.length() > 200) {
            throw new ApiException("备注不能超过200字");
        }
        return r.trim();
    }

    /** 备注图片：须是已上传的文件，最多三张 */
    private static List<JSONObject> files(ApiServer s, JSONObject b) throws ApiException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = b.getJSONArray("fileDtos");
        if (arr == null) {
            return out;
        }
        if (arr.size() > MAX_PHOTOS) {
            throw new ApiException("最多只能添加" + MAX_PHOTOS + "张图片");
        }
        for (int i = 0; i < arr.size(); i++) {
            JSONObject f = arr.getJSONObject(i);
            String key = f == null ? null : f.getString("imgKey");
            if (BusinessSeed.blank(key) || s.db().file(key.trim()) == null) {
                throw new ApiException("图片不存在，请重新上传");
            }
            out.add(fileDto(s, key.trim(), 1));
        }
        return out;
    }

    private static JSONObject fileDto(ApiServer s, String key, int imgType) {
        JSONObject f = new JSONObject(true);
        f.put("imgKey", key);
        f.put("imgType", imgType);
        f.put("imgUrl", s.db().urlOf(key));
        return f;
    }

    private static Order newOrder(ApiServer s, long userId, String type, JSONObject data, long price, List<JSONObject> files) {
        State st = state(s);
        Order o = new Order();
        st.seq++;
        o.code = type + LocalDateTime.now().format(CODE_TIME) + String.format(Locale.ROOT, "%04d", st.seq % 10000);
        o.type = type;
        o.userId = userId;
        o.state = WAITING;
        o.createMillis = System.currentTimeMillis();
        o.data.putAll(BusinessSeed.copy(data));
        o.price = price;
        for (JSONObject f : files) {
            o.files.add(BusinessSeed.copy(f));
        }
        flow(o, "订单已发布，正在为您寻找车辆");
        st.byCode.put(o.code, o);
        return o;
    }

    private static void flow(Order o, String describe) {
        JSONObject f = new JSONObject(true);
        f.put("describe", describe);
        f.put("flowTime", Util.now());
        o.flows.add(0, f);
    }

    // ---------------------------------------------------------------- reading orders

    /** token 用户的订单（参数 orderCode） */
    private static Order own(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        Order o = state(s).byCode.get(Util.required(req, "orderCode", "订单号缺失"));
        if (o == null || o.userId != u.id) {
            throw new ApiException("订单不存在");
        }
        return o;
    }

    /** 订单详情（订单列表的每一项也是它） */
    static JSONObject detail(ApiServer s, Order o) {
        JSONObject d = new JSONObject(true);
        d.put("orderCode", o.code);
        d.put("orderType", o.type);
        d.put("state", o.state);
        d.put("createTime", BusinessSeed.time(o.createMillis));
        d.putAll(BusinessSeed.copy(o.data));
        d.put("orderPrice", o.price);
        d.put("price", o.price);
        d.put("paymentStatus", o.paymentStatus);
        d.put("orderPayStatus", o.paymentStatus);
        d.put("applyNumber", o.applicants.size());
        if (o.driver != null) {
            d.put("driverId", o.driver.getString("driverId"));
            d.put("driverName", o.driver.getString("driverName"));
            d.put("driverMobile", o.driver.getString("driverMobile"));
            d.put("driverCarNumber", o.driver.getString("carPlateNumber"));
            d.put("driverCarType", o.driver.getString("carTypeName"));
            d.put("driverImageUrl", o.driver.getString("headImageUrl"));
            d.put("driverImageKey", o.driver.getString("headImageKey"));
            d.put("driverPrice", o.driver.getLongValue("applyOffer"));
        }
        JSONArray files = new JSONArray();
        for (JSONObject f : o.files) {
            files.add(BusinessSeed.copy(f));
        }
        d.put("fileDtos", files);
        JSONArray flows = new JSONArray();
        for (JSONObject f : o.flows) {
            flows.add(BusinessSeed.copy(f));
        }
        d.put("flowDtos", flows);
        if (!o.payments.isEmpty()) {
            JSONObject last = o.payments.get(o.payments.size() - 1);
            d.put("tradeNo", last.getString("tradeNo"));
            d.put("payWay", last.getString("payWay"));
        }
        if (o.cancelReason != null) {
            d.put("cancelReason", o.cancelReason);
        }
        if (o.doneMillis > 0) {
            d.put("finishTime", BusinessSeed.time(o.doneMillis));
        }
        return d;
    }

    private static JSONArray applicants(ApiServer s, Order o) {
        JSONArray out = new JSONArray();
        for (JSONObject a : o.applicants) {
            JSONObject c = BusinessSeed.copy(a);
            c.put("orderCount", driverOrderCount(s, c.getString("driverId")));
            out.add(c);
        }
        return out;
    }

    /** 订单列表：路径 /v4/order/list/<页码>，type 0 全部、1 待处理、2 进行中、3 已完成、4 未付款、5 已付款、7 已取消 */
    private static Object list(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        int page;
        try {
            page = Integer.parseInt(req.rest().trim());
        } catch (NumberFormatException e) {
            throw new ApiException("页码错误");
        }
        int type = req.intParam("type", 0);
        if (type < 0 || type > 7 || type == 6) {
            throw new ApiException("订单分类错误");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : sorted(s, u.id)) {
            if (inCategory(o, type)) {
                rows.add(detail(s, o));
            }
        }
        return Util.page(rows, page, PAGE_SIZE);
    }

    private static boolean inCategory(Order o, int type) {
        boolean cityDone = !"L".equals(o.type) && o.state == RECEIPT;
        switch (type) {
            case 1:
                return o.state == WAITING;
            case 2:
                return o.state >= CHOSEN && o.state <= RECEIPT && !cityDone;
            case 3:
                return o.state == DONE || cityDone;
            case 4:
                return o.data.getIntValue("orderPayType") == 1 && o.paymentStatus == 0
                        && o.state >= ACCEPTED && o.state != CANCELLED;
            case 5:
                return o.paymentStatus == 1;
            case 7:
                return o.state == CANCELLED;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- consignor actions

    /** 选择报名的司机（JSON：orderCode、driverId、price…）：10000 -> 20000 */
    private static Object selectDriver(ApiServer s, Req req) throws ApiException {
        Order o = own(s, req);
        String driverId = Util.required(req, "driverId", "请选择司机");
        if (o.state != WAITING) {
            throw new ApiException("订单状态已改变，请刷新");
        }
        JSONObject applicant = null;
        for (JSONObject a : o.applicants) {
            if (a.getString("driverId").equals(driverId)) {
                applicant = a;
            }
        }
        if (applicant == null) {
            throw new ApiException("该司机未报名此订单");
        }
        o.driver = BusinessSeed.copy(applicant);
        o.price = applicant.getLongValue("applyOffer");
        o.state = CHOSEN;
        flow(o, "您已选择司机" + master(applicant) + "（" + applicant.getString("carPlateNumber") + "），等待司机确认");
        return null;
    }

    /** 取消：接货前、运输中都可以（10000 ~ 40000） */
    private static Object cancel(ApiServer s, Req req) throws ApiException {
        Order o = own(s, req);
        if (o.state == CANCELLED) {
            throw new ApiException("订单已取消");
        }
        if (o.state > TRANSPORT) {
            throw new ApiException("订单已送达，不能取消");
        }
        o.state = CANCELLED;
        String reason = req.param("reason");
        o.cancelReason = BusinessSeed.blank(reason) ? "" : reason.trim();
        flow(o, "订单已取消");
        return null;
    }

    /** 确认到货：运输中或已上传回单 -> 60000 */
    private static Object confirm(ApiServer s, Req req) throws ApiException {
        Order o = own(s, req);
        if (o.state == DONE) {
            throw new ApiException("订单已完成");
        }
        if (o.state != TRANSPORT && o.state != RECEIPT) {
            throw new ApiException("订单当前状态不能确认收货");
        }
        o.state = DONE;
        if (o.doneMillis == 0) {
            o.doneMillis = System.currentTimeMillis();
        }
        flow(o, "您已确认收货，订单完成");
        return null;
    }

    /**
     * 支付运费（orderCode、payCash（分）、payWay WeChatPay / AliPay）：记下支付请求，答复拉起支付所需的参数
     * （微信：JSON；支付宝：订单串）。支付不会在这里完成。
     */
    private static Object pay(ApiServer s, Req req) throws ApiException {
        Order o = own(s, req);
        String payWay = req.param("payWay");
        if (!"WeChatPay".equals(payWay) && !"AliPay".equals(payWay)) {
            throw new ApiException("请选择支付方式");
        }
        if (o.state == CANCELLED) {
            throw new ApiException("订单已取消");
        }
        if (o.state < CHOSEN) {
            throw new ApiException("司机接单后才能支付");
        }
        if (o.data.getIntValue("orderPayType") != 1) {
            throw new ApiException("线下支付的订单请直接向司机付款");
        }
        if (o.paymentStatus == 1) {
            throw new ApiException("订单已支付");
        }
        if (o.price <= 0) {
            throw new ApiException("订单运费未确定");
        }
        long cash = Util.longParam(req, "payCash", "支付金额错误");
        if (cash != o.price) {
            throw new ApiException("支付金额与订单金额不一致");
        }
        String tradeNo = "T" + s.db().nextId();
        JSONObject p = new JSONObject(true);
        p.put("tradeNo", tradeNo);
        p.put("payWay", payWay);
        p.put("payCash", cash);
        p.put("requestTime", Util.now());
        p.put("paid", false);
        o.payments.add(p);
        state(s).trades.put(tradeNo, o);
        return payParams(s, payWay, tradeNo, cash, "运费-" + o.code);
    }

    /** 拉起支付的参数：微信为 JSON（appid、partnerid、prepayid、package、noncestr、timestamp、sign），支付宝为签好的订单串 */
    static Object payParams(ApiServer s, String payWay, String tradeNo, long cents, String subject) {
        State st = state(s);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        if ("WeChatPay".equals(payWay)) {
            TreeMap<String, String> m = new TreeMap<>();
            m.put("appid", WX_APP_ID);
            m.put("partnerid", WX_MCH_ID);
            // WeChat Pay gives out a prepay id only after the merchant's server places a unified
            // order with it. Here the id is built from the local trade number, so WeChat has never
            // issued it.
            m.put("prepayid", "wx" + tradeNo);
            m.put("package", "Sign=WXPay");
            m.put("noncestr", hex(random(16)));
            m.put("timestamp", timestamp);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : m.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            // The sign follows the WeChat Pay v2 scheme: parameters sorted by name, joined as
            // key=value with &, then key= and the merchant key, hashed with MD5 and upper-cased.
            // The key, however, is the 16 random bytes made for this server's state rather than a
            // merchant key registered with WeChat, so WeChat cannot verify the sign.
            sb.append("key=").append(st.wxKey);
            JSONObject o = new JSONObject(true);
            o.putAll(m);
            o.put("sign", md5(sb.toString()).toUpperCase(Locale.ROOT));
            o.put("outTradeNo", tradeNo);
            o.put("totalFee", cents);
            return o.toJSONString();
        }
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", tradeNo);
        biz.put("total_amount", BigDecimal.valueOf(cents, 2).toPlainString());
        biz.put("subject", subject);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        TreeMap<String, String> m = new TreeMap<>();
        m.put("app_id", ALI_APP_ID);
        m.put("biz_content", biz.toJSONString());
        m.put("charset", "utf-8");
        m.put("format", "json");
        m.put("method", "alipay.trade.app.pay");
        m.put("sign_type", "RSA2");
        m.put("timestamp", LocalDateTime.now().format(Util.DATE_TIME));
        m.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        encoded.append("&sign=").append(encode(rsaSign(st, plain.toString())));
        return encoded.toString();
    }

    // ---------------------------------------------------------------- driver side (stand-in only)

    private static Order anyOrder(ApiServer s, Req req) throws ApiException {
        Order o = state(s).byCode.get(Util.required(req, "orderCode", "orderCode 缺失"));
        if (o == null) {
            throw new ApiException("订单不存在");
        }
        return o;
    }

    private static JSONObject seedDriver(ApiServer s, Req req) throws ApiException {
        JSONObject d = BusinessSeed.of(s).driver(Util.required(req, "driverId", "driverId 缺失"));
        if (d == null) {
            throw new ApiException("司机不存在");
        }
        return d;
    }

    /** 司机报名（干线）或接单（同城 / 快送） */
    private static Object driverApply(ApiServer s, Req req) throws ApiException {
        Order o = anyOrder(s, req);
        JSONObject d = seedDriver(s, req);
        if (o.state != WAITING) {
            throw new ApiException("订单已被接走或已取消");
        }
        for (JSONObject a : o.applicants) {
            if (a.getString("driverId").equals(d.getString("id"))) {
                throw new ApiException("您已报名该订单");
            }
        }
        long consignorPrice = o.data.getLongValue("consignorPrice");
        String priceText = req.param("price");
        boolean city = !"L".equals(o.type);
        long offer;
        if (city || BusinessSeed.blank(priceText)) {
            if (consignorPrice <= 0) {
                throw new ApiException("议价订单请填写报价");
            }
            offer = consignorPrice;
        } else {
            offer = BusinessSeed.centsOrDefault(priceText, 0, "报价格式错误");
            if (offer <= 0) {
                throw new ApiException("报价须大于0");
            }
        }
        JSONObject a = new JSONObject(true);
        a.put("driverId", d.getString("id"));
        a.put("driverName", d.getString("name"));
        a.put("driverMobile", d.getString("mobile"));
        a.put("carPlateNumber", d.getString("carNumber"));
        a.put("carTypeName", d.getString("carType"));
        a.put("headImageUrl", d.getString("headImage"));
        a.put("headImageKey", "biz-" + d.getString("id"));
        a.put("applyOffer", offer);
        a.put("applyStatus", offer == consignorPrice ? 1 : 2);
        a.put("applyTime", Util.now());
        a.put("rating", d.getDoubleValue("rating"));
        o.applicants.add(a);
        if (city) {
            o.driver = BusinessSeed.copy(a);
            o.price = offer;
            o.state = ACCEPTED;
            flow(o, "司机" + master(a) + "（" + a.getString("carPlateNumber") + "）已接单，等待出发");
        } else {
            flow(o, "司机" + master(a) + "报名了您的订单");
        }
        return detail(s, o);
    }

    private static Order chosenOrder(ApiServer s, Req req) throws ApiException {
        Order o = anyOrder(s, req);
        JSONObject d = seedDriver(s, req);
        if (o.driver == null || !o.driver.getString("driverId").equals(d.getString("id"))) {
            throw new ApiException("您不是该订单的司机");
        }
        if (o.state == CANCELLED) {
            throw new ApiException("订单已取消");
        }
        return o;
    }

    /** 司机确认接单：20000 -> 30000 */
    private static Object driverAccept(ApiServer s, Req req) throws ApiException {
        Order o = chosenOrder(s, req);
        if (o.state != CHOSEN) {
            throw new ApiException("订单当前状态不能确认接单");
        }
        o.state = ACCEPTED;
        flow(o, "司机已确认接单，等待出发");
        return detail(s, o);
    }

    /** 司机出发：20000 / 30000 -> 40000 */
    private static Object driverDepart(ApiServer s, Req req) throws ApiException {
        Order o = chosenOrder(s, req);
        if (o.state != CHOSEN && o.state != ACCEPTED) {
            throw new ApiException("订单当前状态不能出发");
        }
        o.state = TRANSPORT;
        flow(o, "司机已装货出发，运输中");
        return detail(s, o);
    }

    /** 送达 / 上传回单：40000 -> 50000；回单图片记为 imgType 2（已送达的订单可补传） */
    private static Object driverDeliver(ApiServer s, Req req, boolean receipt) throws ApiException {
        Order o = chosenOrder(s, req);
        List<Upload> images = req.files();
        if (receipt && images.isEmpty()) {
            throw new ApiException("请上传回单图片");
        }
        boolean arrived = o.state == RECEIPT || o.state == DONE;
        if (o.state != TRANSPORT && !(receipt && arrived)) {
            throw new ApiException("订单当前状态不能送达");
        }
        for (Upload u : images) {
            if (u.bytes.length == 0) {
                throw new ApiException("文件为空");
            }
            o.files.add(fileDto(s, s.db().saveUpload(u), 2));
        }
        if (o.state == TRANSPORT) {
            o.state = RECEIPT;
            if ("L".equals(o.type)) {
                flow(o, images.isEmpty() ? "司机已送达" : "司机已送达并上传回单");
            } else {
                o.doneMillis = System.currentTimeMillis();
                flow(o, "货物已送达，订单完成");
            }
        } else {
            flow(o, "司机补传了回单");
        }
        return detail(s, o);
    }

    /** 支付结果通知：订单运费或货站保证金 */
    private static Object payNotify(ApiServer s, Req req) throws ApiException {
        // A real WeChat Pay or Alipay payment notification carries the provider's sign over its
        // fields, and the receiver verifies that sign. This endpoint takes only tradeNo and checks
        // no sign. A trade number that was recorded, is still unpaid and belongs to an order that
        // is not cancelled is marked paid on any call.
        String tradeNo = Util.required(req, "tradeNo", "tradeNo 缺失");
        Order o = state(s).trades.get(tradeNo);
        if (o == null) {
            return StoreApi.depositPaid(s, tradeNo);
        }
        JSONObject p = null;
        for (JSONObject x : o.payments) {
            if (tradeNo.equals(x.getString("tradeNo"))) {
                p = x;
            }
        }
        if (p == null || p.getBooleanValue("paid")) {
            throw new ApiException("该笔支付已完成");
        }
        if (o.paymentStatus == 1) {
            throw new ApiException("订单已支付");
        }
        if (o.state == CANCELLED) {
            throw new ApiException("订单已取消");
        }
        p.put("paid", true);
        p.put("payTime", Util.now());
        o.paymentStatus = 1;
        flow(o, "运费已支付（" + ("WeChatPay".equals(p.getString("payWay")) ? "微信" : "支付宝") + "）");
        return detail(s, o);
    }

    // ---------------------------------------------------------------- small helpers

    /** 司机称呼：姓 + 师傅 */
    private static String master(JSONObject applicant) {
        String name = applicant.getString("driverName");
        return BusinessSeed.blank(name) ? "司机" : name.substring(0, 1) + "师傅";
    }

    /** 司机的接单数：种子里的历史单数加上这里完成的 */
    static int driverOrderCount(ApiServer s, String driverId) {
        JSONObject d = BusinessSeed.of(s).driver(driverId);
        int n = d == null ? 0 : d.getIntValue("orderCount");
        for (Order o : state(s).byCode.values()) {
            if (o.doneMillis > 0 && o.state != CANCELLED && o.driver != null
                    && o.driver.getString("driverId").equals(driverId)) {
                n++;
            }
        }
        return n;
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA256withRSA 签名（每个服务器一对密钥，第一次用到时生成） */
    private static String rsaSign(State st, String text) {
        try {
            // Alipay checks an RSA2 sign against the public key registered for the app. This key
            // pair is generated in memory on first use and is known nowhere else, so an order
            // string signed with it cannot pass Alipay's check.
            if (st.aliKeys == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                st.aliKeys = g.generateKeyPair();
            }
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(st.aliKeys.getPrivate());
            sig.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig.sign());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
