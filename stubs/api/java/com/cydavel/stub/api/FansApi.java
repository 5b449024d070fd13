/* Part of the API stand-in (the app's server replacement): the store's fan drivers (粉丝车队).
 * A fan is invited (inviteDriver / the batch invite from an order / a manual add), becomes current
 * when the driver follows the store (for fanValidDays of seed-business.json), and is lost (churn)
 * when the contract runs out or the driver unfollows; a lost fan can be invited again. Counts, the
 * paged lists by type with the fragments' filters and sorts, recommended drivers (seed drivers that
 * are not current fans, filtered by car type), a driver's profile as seen by this store and the
 * orders this user gave that driver. A fan joining or leaving is recorded in the account reports
 * (AccountApi.addFanFee with no fee / lossFan).
 * Stand-in-only endpoints (the driver's side; no token):
 *   /stub/driver/follow?driverId=&shopId=[&days=][&ago=]  the driver follows the store (contract of
 *       days, default fanValidDays; a negative number gives an already ended contract), ago days
 *       before now (default 0);
 *   /stub/driver/unfollow?driverId=&shopId=        the driver leaves the store.
 * Registered from StoreApi.register. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FansApi {
    static final String CURRENT = "current";
    static final String INVITED = "invited";
    static final String CHURN = "churn";

    private static final int PAGE_SIZE = 10;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** 一个粉丝（或被邀请的司机） */
    static final class Fan {
        String fanId;
        /** 注册司机的编号；手动添加的未注册手机号为 null */
        String driverId;
        String fanName;
        String fanPhone;
        String vehicleName;
        String licensePlate;
        String headImageUrl;
        String state;
        long inviteMillis;
        long joinMillis;
        long expireMillis;
        long churnMillis;
        /** 曾经关注的时段 [join, end)，end 为 0 表示仍在关注 */
        final List<long[]> periods = new ArrayList<>();
    }

    static final class State {
        final Map<Long, List<Fan>> byUser = new HashMap<>();
    }

    private FansApi() {
    }

    static void register(final ApiServer s) {
        s.route("/v4/shop/fan/sum", req -> currentFanCount(s, req.user().id));
        s.route("/v4/shop/fans", req -> list(s, req));
        s.route("/v4/shop/fan/recommend", req -> recommend(s, req));
        s.route("/v4/shop/fan/invite", req -> invite(s, req));
        s.route("/v4/shop/fan/invite/batch", req -> inviteBatch(s, req));
        s.route("/v4/shop/fan/add", req -> add(s, req));
        s.route("/v4/shop/fan/news/view", req -> driverInfo(s, req));
        s.route("/v4/shop/fan/news/view/page", req -> {
            Db.User u = req.user();
            String driverId = Util.required(req, "driverId", "司机不存在");
            return Util.page(OrderApi.ordersWithDriver(s, u.id, driverId), req.intParam("page", 1), PAGE_SIZE);
        });
        s.route("/stub/driver/follow", req -> follow(s, req));
        s.route("/stub/driver/unfollow", req -> unfollow(s, req));
    }

    // ---------------------------------------------------------------- for the other areas

    /** 当前粉丝数 */
    static int currentFanCount(ApiServer s, long userId) {
        int n = 0;
        for (Fan f : fans(s, userId)) {
            if (CURRENT.equals(f.state)) {
                n++;
            }
        }
        return n;
    }

    /** 某一时刻在关注的粉丝数 */
    static int fanCountAt(ApiServer s, long userId, long millis) {
        int n = 0;
        for (Fan f : fans(s, userId)) {
            for (long[] p : f.periods) {
                if (p[0] <= millis && (p[1] == 0 || millis < p[1])) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** 用户的粉丝（先把到期的转为流失） */
    private static List<Fan> fans(ApiServer s, long userId) {
        Map<Long, List<Fan>> all = s.ext(State.class).byUser;
        List<Fan> list = all.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            all.put(userId, list);
        }
        long now = System.currentTimeMillis();
        for (Fan f : list) {
            if (CURRENT.equals(f.state) && f.expireMillis <= now) {
                leave(s, userId, f, f.expireMillis);
            }
        }
        return list;
    }

    private static void leave(ApiServer s, long userId, Fan f, long when) {
        f.state = CHURN;
        f.churnMillis = when;
        for (long[] p : f.periods) {
            if (p[1] == 0) {
                p[1] = when;
            }
        }
        try {
            AccountApi.lossFan(s, userId, BusinessSeed.time(when).substring(0, 10));
        } catch (ApiException e) {
            // 日期总能解析，不会发生
        }
    }

    private static Fan byDriver(List<Fan> list, String driverId) {
        for (Fan f : list) {
            if (driverId != null && driverId.equals(f.driverId)) {
                return f;
            }
        }
        return null;
    }

    private static Fan byPhone(List<Fan> list, String phone) {
        for (Fan f : list) {
            if (phone != null && phone.equals(f.fanPhone)) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject record(ApiServer s, long userId, Fan f) {
        long now = System.currentTimeMillis();
        JSONObject o = new JSONObject(true);
        o.put("fanId", f.fanId);
        o.put("driverId", f.driverId);
        o.put("fanName", f.fanName);
        o.put("driverName", f.fanName);
        o.put("fanPhone", f.fanPhone);
        o.put("driverMobile", f.fanPhone);
        o.put("vehicleName", f.vehicleName);
        o.put("carTypeName", f.vehicleName);
        o.put("licensePlate", f.licensePlate);
        o.put("carPlateNumber", f.licensePlate);
        o.put("headImageUrl", f.headImageUrl);
        o.put("shopFanType", f.state);
        o.put("fanState", CURRENT.equals(f.state) ? 1 : 0);
        o.put("registeredState", f.driverId == null ? 0 : 1);
        o.put("inviteTime", f.inviteMillis > 0 ? BusinessSeed.time(f.inviteMillis) : null);
        o.put("joinTime", f.joinMillis > 0 ? BusinessSeed.time(f.joinMillis) : null);
        if (CURRENT.equals(f.state)) {
            o.put("expiredTime", BusinessSeed.time(f.expireMillis));
            o.put("countdownDays", (int) Math.max(0, (f.expireMillis - now + DAY_MILLIS - 1) / DAY_MILLIS));
        } else if (CHURN.equals(f.state)) {
            o.put("expiredTime", BusinessSeed.time(f.churnMillis));
            o.put("countdownDays", 0);
        }
        o.put("orderQuantity", f.driverId == null ? 0 : OrderApi.takenCount(s, userId, f.driverId));
        return o;
    }

    // ---------------------------------------------------------------- lists

    /** 粉丝列表：shopFanType current / invited / churn，carTypeName 筛选，排序，page */
    private static Object list(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String type = Util.required(req, "shopFanType", "粉丝类型错误");
        if (!CURRENT.equals(type) && !INVITED.equals(type) && !CHURN.equals(type)) {
            throw new ApiException("粉丝类型错误");
        }
        String carType = req.param("carTypeName");
        List<JSONObject> rows = new ArrayList<>();
        for (Fan f : fans(s, u.id)) {
            if (type.equals(f.state) && (BusinessSeed.blank(carType) || carType.trim().equals(f.vehicleName))) {
                rows.add(record(s, u.id, f));
            }
        }
        Comparator<JSONObject> order;
        if (CURRENT.equals(type)) {
            order = byTime("joinTime", req.param("jionType"));
            String orderSort = req.param("orderSortType");
            if ("1".equals(orderSort) || "2".equals(orderSort)) {
                Comparator<JSONObject> byOrders = Comparator.comparingInt(o -> o.getIntValue("orderQuantity"));
                order = ("1".equals(orderSort) ? byOrders : byOrders.reversed()).thenComparing(order);
            }
        } else if (INVITED.equals(type)) {
            order = byTime("inviteTime", req.param("jionTime"));
        } else {
            order = byTime("expiredTime", req.param("expiredType"));
        }
        rows.sort(order);
        return Util.page(rows, req.intParam("page", 1), PAGE_SIZE);
    }

    /** "1" 从早到晚，"2" 或空从晚到早 */
    private static Comparator<JSONObject> byTime(String key, String sort) {
        Comparator<JSONObject> asc = Comparator.comparing(o -> o.getString(key) == null ? "" : o.getString(key));
        return "1".equals(sort) ? asc : asc.reversed();
    }

    /** 系统推荐：不是当前粉丝的司机，carTypeName（逗号分隔，可空）筛选，评分高的在前 */
    private static Object recommend(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String carTypes = req.param("carTypeName");
        List<String> wanted = new ArrayList<>();
        if (!BusinessSeed.blank(carTypes)) {
            for (String c : carTypes.split(",")) {
                if (!c.trim().isEmpty() && !"全部".equals(c.trim())) {
                    wanted.add(c.trim());
                }
            }
        }
        List<Fan> mine = fans(s, u.id);
        List<JSONObject> drivers = BusinessSeed.of(s).drivers();
        drivers.sort((a, b) -> {
            int c = Double.compare(b.getDoubleValue("rating"), a.getDoubleValue("rating"));
            return c != 0 ? c : Integer.compare(b.getIntValue("orderCount"), a.getIntValue("orderCount"));
        });
        JSONArray out = new JSONArray();
        for (JSONObject d : drivers) {
            Fan f = byDriver(mine, d.getString("id"));
            if (f != null && CURRENT.equals(f.state)) {
                continue;
            }
            if (!wanted.isEmpty() && !wanted.contains(d.getString("carType"))) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("driverId", d.getString("id"));
            o.put("driverName", d.getString("name"));
            o.put("driverMobile", d.getString("mobile"));
            o.put("headImageUrl", d.getString("headImage"));
            o.put("carTypeName", d.getString("carType"));
            o.put("carPlateNumber", d.getString("carNumber"));
            o.put("city", d.getString("city"));
            o.put("rating", d.getDoubleValue("rating"));
            o.put("orderCount", OrderApi.driverOrderCount(s, d.getString("id")));
            o.put("invited", f != null && INVITED.equals(f.state));
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- inviting

    private static String shopOf(ApiServer s, Db.User u) throws ApiException {
        String shopId = StoreApi.shopIdOf(s, u.id);
        if (shopId == null) {
            throw new ApiException("请先创建货站");
        }
        return shopId;
    }

    /** 邀请一个注册司机关注货站（driverId、fanPhone…）；已是粉丝或已邀请过的不能再邀请 */
    private static Object invite(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        shopOf(s, u);
        JSONObject d = BusinessSeed.of(s).driver(Util.required(req, "driverId", "司机数据异常"));
        if (d == null) {
            throw new ApiException("司机不存在");
        }
        String phone = req.param("fanPhone");
        if (!BusinessSeed.blank(phone) && !phone.trim().equals(d.getString("mobile"))) {
            throw new ApiException("司机数据异常");
        }
        Fan f = inviteDriver(s, u.id, d);
        if (f == null) {
            Fan old = byDriver(fans(s, u.id), d.getString("id"));
            throw new ApiException(CURRENT.equals(old.state) ? "该司机已是您的粉丝" : "已邀请过该司机，请等待司机确认");
        }
        return record(s, u.id, f);
    }

    /** 批量邀请（driverId 逗号分隔）：已是粉丝或已邀请过的跳过；一个都没邀请时报错 */
    private static Object inviteBatch(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        shopOf(s, u);
        List<JSONObject> drivers = new ArrayList<>();
        for (String id : Util.required(req, "driverId", "请选择司机").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JSONObject d = BusinessSeed.of(s).driver(id.trim());
            if (d == null) {
                throw new ApiException("司机不存在");
            }
            drivers.add(d);
        }
        if (drivers.isEmpty()) {
            throw new ApiException("请选择司机");
        }
        int invited = 0;
        for (JSONObject d : drivers) {
            if (inviteDriver(s, u.id, d) != null) {
                invited++;
            }
        }
        if (invited == 0) {
            throw new ApiException("所选司机都已邀请过");
        }
        JSONObject o = new JSONObject(true);
        o.put("invited", invited);
        o.put("skipped", drivers.size() - invited);
        return o;
    }

    /** 邀请一个种子司机；已是粉丝或已邀请过时返回 null */
    private static Fan inviteDriver(ApiServer s, long userId, JSONObject d) {
        List<Fan> list = fans(s, userId);
        Fan f = byDriver(list, d.getString("id"));
        if (f == null) {
            f = byPhone(list, d.getString("mobile"));
        }
        if (f != null && !CHURN.equals(f.state)) {
            return null;
        }
        if (f == null) {
            f = new Fan();
            f.fanId = String.valueOf(s.db().nextId());
            list.add(f);
        }
        fill(f, d);
        f.state = INVITED;
        f.inviteMillis = System.currentTimeMillis();
        return f;
    }

    private static void fill(Fan f, JSONObject d) {
        f.driverId = d.getString("id");
        f.fanName = d.getString("name");
        f.fanPhone = d.getString("mobile");
        f.vehicleName = d.getString("carType");
        f.licensePlate = d.getString("carNumber");
        f.headImageUrl = d.getString("headImage");
    }

    /** 手动添加（fanName、fanPhone、vehicleName）：注册司机按手机号认出，否则记为未注册 */
    private static Object add(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        shopOf(s, u);
        String name = Util.required(req, "fanName", "请输入司机姓名");
        String phone = Util.required(req, "fanPhone", "请输入司机手机号");
        if (!Util.isMobile(phone)) {
            throw new ApiException("手机号格式错误");
        }
        String vehicle = Util.required(req, "vehicleName", "请选择车型");
        boolean known = false;
        for (JSONObject m : BusinessSeed.of(s).carModels(BusinessSeed.LINE)) {
            known = known || vehicle.equals(m.getString("carTypeName"));
        }
        if (!known) {
            throw new ApiException("车型不存在");
        }
        List<Fan> list = fans(s, u.id);
        JSONObject d = BusinessSeed.of(s).driverByPhone(phone);
        Fan f = byPhone(list, phone);
        if (f == null && d != null) {
            f = byDriver(list, d.getString("id"));
        }
        if (f != null && CURRENT.equals(f.state)) {
            throw new ApiException("该司机已是您的粉丝");
        }
        if (f != null && INVITED.equals(f.state)) {
            throw new ApiException("已邀请过该司机");
        }
        if (f == null) {
            f = new Fan();
            f.fanId = String.valueOf(s.db().nextId());
            list.add(f);
        }
        if (d != null) {
            fill(f, d);
        } else {
            f.driverId = null;
            f.fanPhone = phone;
            f.licensePlate = null;
            f.headImageUrl = null;
            f.vehicleName = vehicle;
        }
        f.fanName = name;
        f.state = INVITED;
        f.inviteMillis = System.currentTimeMillis();
        return record(s, u.id, f);
    }

    // ---------------------------------------------------------------- a driver

    /** 司机资料（在本货站看到的）：fanState 1 为当前粉丝 */
    private static Object driverInfo(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String driverId = Util.required(req, "driverId", "司机不存在");
        JSONObject d = BusinessSeed.of(s).driver(driverId);
        Fan f = byDriver(fans(s, u.id), driverId);
        if (d == null && f == null) {
            throw new ApiException("司机不存在");
        }
        JSONObject o;
        if (f != null) {
            o = record(s, u.id, f);
        } else {
            o = new JSONObject(true);
            o.put("driverId", d.getString("id"));
            o.put("fanName", d.getString("name"));
            o.put("fanPhone", d.getString("mobile"));
            o.put("vehicleName", d.getString("carType"));
            o.put("licensePlate", d.getString("carNumber"));
            o.put("headImageUrl", d.getString("headImage"));
            o.put("fanState", 0);
            o.put("orderQuantity", OrderApi.takenCount(s, u.id, driverId));
        }
        if (d != null) {
            o.put("driverLicenseImageUrl", d.getString("driverLicenseImage"));
            o.put("drivingLicenseImageUrl", d.getString("drivingLicenseImage"));
            o.put("city", d.getString("city"));
            o.put("rating", d.getDoubleValue("rating"));
            o.put("orderCount", OrderApi.driverOrderCount(s, driverId));
        }
        return o;
    }

    // ---------------------------------------------------------------- driver side (stand-in only)

    private static long owner(ApiServer s, Req req) throws ApiException {
        long userId = StoreApi.ownerOf(s, Util.required(req, "shopId", "shopId 缺失"));
        if (userId < 0) {
            throw new ApiException("货站不存在");
        }
        return userId;
    }

    /** 司机关注货站：成为当前粉丝 */
    private static Object follow(ApiServer s, Req req) throws ApiException {
        long userId = owner(s, req);
        JSONObject d = BusinessSeed.of(s).driver(Util.required(req, "driverId", "driverId 缺失"));
        if (d == null) {
            throw new ApiException("司机不存在");
        }
        int days = req.intParam("days", BusinessSeed.of(s).fanValidDays());
        int ago = req.intParam("ago", 0);
        List<Fan> list = fans(s, userId);
        Fan f = byDriver(list, d.getString("id"));
        if (f == null) {
            f = byPhone(list, d.getString("mobile"));
        }
        if (f != null && CURRENT.equals(f.state)) {
            throw new ApiException("已关注该货站");
        }
        if (f == null) {
            f = new Fan();
            f.fanId = String.valueOf(s.db().nextId());
            list.add(f);
        }
        String name = f.fanName;
        fill(f, d);
        if (!BusinessSeed.blank(name)) {
            f.fanName = name;
        }
        long joined = System.currentTimeMillis() - ago * DAY_MILLIS;
        f.state = CURRENT;
        f.joinMillis = joined;
        f.expireMillis = joined + days * DAY_MILLIS;
        f.churnMillis = 0;
        f.periods.add(new long[]{joined, 0});
        AccountApi.addFanFee(s, userId, 0, BusinessSeed.time(joined).substring(0, 10));
        fans(s, userId);
        return record(s, userId, f);
    }

    /** 司机取消关注：流失 */
    private static Object unfollow(ApiServer s, Req req) throws ApiException {
        long userId = owner(s, req);
        Fan f = byDriver(fans(s, userId), Util.required(req, "driverId", "driverId 缺失"));
        if (f == null || !CURRENT.equals(f.state)) {
            throw new ApiException("该司机没有关注货站");
        }
        leave(s, userId, f, System.currentTimeMillis());
        return record(s, userId, f);
    }
}
