/* Part of the API stand-in (the app's server replacement): coupons. A user's own coupons come from
 * the templates in seed-common.json (couponTemplates): the newUserCoupons pack is granted the first
 * time the user's coupons are looked at, valid for the template's validDays from registration.
 * Their state is computed: used (1 -> 2 when used, see useCoupon), expired (3) when the end time has
 * passed, otherwise unused (1). Coupons to give to drivers are the seed's giveCoupons, each with a
 * per-user quantity; each give is recorded for its driver.
 * Stand-in-only endpoints:
 *   GET /stub/coupon/grant?userId=&templateId=[&days=]  — grants a coupon from a template, valid
 *       for days (default the template's validDays; a negative number gives an expired coupon);
 *   GET /stub/coupon/given?driverId=  — the coupons given to that driver. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CouponApi {
    private static final int PAGE_SIZE = 10;
    public static final int UNUSED = 1;
    public static final int USED = 2;
    public static final int EXPIRED = 3;

    /** 用户的一张券 */
    static final class Coupon {
        String couponId;
        JSONObject template;
        LocalDateTime start;
        LocalDateTime end;
        String usedTime;
    }

    static final class State {
        final Map<Long, List<Coupon>> coupons = new HashMap<>();
        /** 用户 -> 赠送券编号 -> 已赠送张数 */
        final Map<Long, Map<String, Integer>> givenCount = new HashMap<>();
        final List<JSONObject> gives = new ArrayList<>();
    }

    private CouponApi() {
    }

    public static void register(final ApiServer s) {
        s.route("/v4/coupon/page", req -> page(s, req));
        s.route("/v4/coupon/give/list", req -> giveList(s, req.user()));
        s.route("/v4/coupon/give", req -> give(s, req));
        s.route("/stub/coupon/grant", req -> {
            Db.User u = s.db().userById(Util.longParam(req, "userId", "userId 缺失"));
            if (u == null) {
                throw new ApiException("用户不存在");
            }
            JSONObject t = template(s, Util.required(req, "templateId", "templateId 缺失"));
            String days = req.param("days");
            int validDays = days == null || days.isEmpty() ? t.getIntValue("validDays") : Integer.parseInt(days.trim());
            Coupon c = grant(s, u.id, t, LocalDateTime.now(), validDays);
            return row(c);
        });
        s.route("/stub/coupon/given", req -> {
            String driverId = Util.required(req, "driverId", "driverId 缺失");
            JSONArray out = new JSONArray();
            for (JSONObject g : s.ext(State.class).gives) {
                if (driverId.equals(g.getString("driverId"))) {
                    out.add(g);
                }
            }
            return out;
        });
    }

    private static JSONObject seed(ApiServer s) {
        return s.seed(CommonApi.SEED);
    }

    private static JSONObject template(ApiServer s, String templateId) throws ApiException {
        JSONArray all = seed(s).getJSONArray("couponTemplates");
        for (int i = 0; i < all.size(); i++) {
            if (templateId.equals(all.getJSONObject(i).getString("templateId"))) {
                return all.getJSONObject(i);
            }
        }
        throw new ApiException("券模板不存在");
    }

    /** 用户的券；第一次查看时发放新人券 */
    private static List<Coupon> couponsOf(ApiServer s, long userId) {
        Map<Long, List<Coupon>> all = s.ext(State.class).coupons;
        List<Coupon> list = all.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            all.put(userId, list);
            Db.User u = s.db().userById(userId);
            LocalDateTime from = u == null ? LocalDateTime.now()
                    : LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(u.createTime), java.time.ZoneId.systemDefault());
            JSONArray pack = seed(s).getJSONArray("newUserCoupons");
            for (int i = 0; pack != null && i < pack.size(); i++) {
                JSONObject p = pack.getJSONObject(i);
                try {
                    JSONObject t = template(s, p.getString("templateId"));
                    for (int n = 0; n < Math.max(1, p.getIntValue("count")); n++) {
                        grant(s, userId, t, from, t.getIntValue("validDays"));
                    }
                } catch (ApiException e) {
                    throw new IllegalStateException("seed newUserCoupons: " + e.getMessage());
                }
            }
        }
        return list;
    }

    private static Coupon grant(ApiServer s, long userId, JSONObject t, LocalDateTime from, int validDays) {
        Coupon c = new Coupon();
        c.couponId = String.valueOf(s.db().nextId());
        c.template = t;
        c.start = from;
        c.end = from.plusDays(validDays).withHour(23).withMinute(59).withSecond(59).withNano(0);
        if (validDays < 0) {
            // 已过期的券：有效期整段在过去
            c.end = from.plusDays(validDays);
            c.start = c.end.minusDays(Math.max(1, t.getIntValue("validDays")));
        }
        couponsOf(s, userId).add(c);
        return c;
    }

    private static int status(Coupon c) {
        if (c.usedTime != null) {
            return USED;
        }
        return LocalDateTime.now().isAfter(c.end) ? EXPIRED : UNUSED;
    }

    private static JSONObject row(Coupon c) {
        JSONObject t = c.template;
        JSONObject o = new JSONObject(true);
        o.put("couponId", c.couponId);
        o.put("templateId", t.getString("templateId"));
        o.put("couponName", t.getString("couponName"));
        o.put("couponType", t.getIntValue("couponType"));
        o.put("couponAmount", t.getIntValue("couponAmount"));
        o.put("usingThreshold", t.getIntValue("usingThreshold"));
        o.put("effectiveStartTime", c.start.format(Util.DATE_TIME));
        o.put("effectiveEndTime", c.end.format(Util.DATE_TIME));
        o.put("couponStatus", status(c));
        o.put("usedTime", c.usedTime);
        return o;
    }

    /** 我的券：couponState unused / used / expired（空为全部），分页 */
    private static Object page(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String state = req.param("couponState");
        int wanted;
        if (state == null || state.isEmpty()) {
            wanted = 0;
        } else if ("unused".equals(state)) {
            wanted = UNUSED;
        } else if ("used".equals(state)) {
            wanted = USED;
        } else if ("expired".equals(state)) {
            wanted = EXPIRED;
        } else {
            throw new ApiException("券状态错误");
        }
        List<JSONObject> rows = new ArrayList<>();
        List<Coupon> list = couponsOf(s, u.id);
        for (int i = list.size() - 1; i >= 0; i--) {
            Coupon c = list.get(i);
            if (wanted == 0 || status(c) == wanted) {
                rows.add(row(c));
            }
        }
        return Util.page(rows, req.intParam("page", 1), PAGE_SIZE);
    }

    /** 未使用且未过期的券（供保证金抵用等使用），couponType 为 null 时不限类型 */
    public static JSONArray unusedCoupons(ApiServer s, long userId, Integer couponType) {
        JSONArray out = new JSONArray();
        for (Coupon c : couponsOf(s, userId)) {
            if (status(c) == UNUSED && (couponType == null || c.template.getIntValue("couponType") == couponType)) {
                out.add(row(c));
            }
        }
        return out;
    }

    /** 使用一张券：须属于该用户且未使用、未过期；返回用后的券 */
    public static JSONObject useCoupon(ApiServer s, long userId, String couponId) throws ApiException {
        for (Coupon c : couponsOf(s, userId)) {
            if (c.couponId.equals(couponId)) {
                int st = status(c);
                if (st == USED) {
                    throw new ApiException("该券已使用");
                }
                if (st == EXPIRED) {
                    throw new ApiException("该券已过期");
                }
                c.usedTime = Util.now();
                return row(c);
            }
        }
        throw new ApiException("券不存在");
    }

    // ---------------------------------------------------------------- give to drivers

    private static Map<String, Integer> given(ApiServer s, long userId) {
        Map<Long, Map<String, Integer>> all = s.ext(State.class).givenCount;
        Map<String, Integer> m = all.get(userId);
        if (m == null) {
            m = new HashMap<>();
            all.put(userId, m);
        }
        return m;
    }

    /** 可赠送的券：种子里的 giveCoupons，去掉已送完的 */
    private static Object giveList(ApiServer s, Db.User u) {
        JSONArray all = seed(s).getJSONArray("giveCoupons");
        Map<String, Integer> given = given(s, u.id);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            JSONObject g = all.getJSONObject(i);
            int left = g.getIntValue("quantity") - given.getOrDefault(g.getString("couponId"), 0);
            if (left > 0) {
                out.add(giveRow(g, left));
            }
        }
        return out;
    }

    private static JSONObject giveRow(JSONObject g, int left) {
        JSONObject o = new JSONObject(true);
        o.put("couponId", g.getString("couponId"));
        o.put("couponName", g.getString("couponName"));
        o.put("couponType", g.getIntValue("couponType"));
        o.put("couponAmount", g.getIntValue("couponAmount"));
        o.put("usingThreshold", g.getIntValue("usingThreshold"));
        o.put("effectiveEndTime", LocalDateTime.now().plusDays(g.getIntValue("validDays"))
                .withHour(23).withMinute(59).withSecond(59).withNano(0).format(Util.DATE_TIME));
        o.put("couponStatus", UNUSED);
        o.put("remainNum", left);
        return o;
    }

    private static Object give(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String couponId = Util.required(req, "couponId", "请选择优惠券");
        String driverId = Util.required(req, "driverId", "请选择司机");
        JSONObject g = null;
        JSONArray all = seed(s).getJSONArray("giveCoupons");
        for (int i = 0; i < all.size(); i++) {
            if (couponId.equals(all.getJSONObject(i).getString("couponId"))) {
                g = all.getJSONObject(i);
            }
        }
        if (g == null) {
            throw new ApiException("优惠券不存在");
        }
        JSONObject driver = BusinessSeed.of(s).driver(driverId);
        if (driver == null) {
            throw new ApiException("司机不存在");
        }
        Map<String, Integer> given = given(s, u.id);
        int n = given.getOrDefault(couponId, 0);
        if (n >= g.getIntValue("quantity")) {
            throw new ApiException("该优惠券已送完");
        }
        given.put(couponId, n + 1);
        JSONObject rec = giveRow(g, 0);
        rec.remove("remainNum");
        rec.put("giveId", String.valueOf(s.db().nextId()));
        rec.put("driverId", driverId);
        rec.put("giverId", String.valueOf(u.id));
        rec.put("giveTime", Util.now());
        s.ext(State.class).gives.add(rec);
        return rec;
    }
}
