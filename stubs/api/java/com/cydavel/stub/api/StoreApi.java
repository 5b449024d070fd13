/* Part of the API stand-in (the app's server replacement): the user's online store (货站) — one per
 * user: name (changeable once in half a year: modifyStatus 1 after a change), introduction, labels,
 * storefront pictures (background, logo, up to three photos), the counts shown with it (fans,
 * orders, projects, lines); main projects and LCL businesses with their lines parsed from linePath
 * ("P,C,D->P,C,D;…", at most 10), the older projects with routeDtos; the store's orders, share data,
 * valuation (completed freight in yuan plus 100 per current fan) and its history; the safety
 * deposit: rule and usable coupons, payment (unpaid here: the pay parameters are answered and the
 * status stays until the payment is reported), its status 1 unpaid, 2 paying, 3 paid, 4 refund
 * applied, 5 refunded, and the refund to one of the user's bank cards.
 * Fans are in FansApi (registered from here).
 * Stand-in-only endpoint: /stub/deposit/refunded?shopId=  the refund of an applied deposit arrives
 * (4 -> 5). A deposit payment is completed by /stub/pay/notify?tradeNo= (see OrderApi).
 * For the other areas: storeOf, drivers, driver. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreApi {
    public static final int DEPOSIT_UNPAID = 1;
    public static final int DEPOSIT_PAYING = 2;
    public static final int DEPOSIT_PAID = 3;
    public static final int DEPOSIT_REFUNDING = 4;
    public static final int DEPOSIT_REFUNDED = 5;

    private static final int NAME_MAX = 20;
    private static final int SUMMARY_MAX = 200;
    private static final int MAX_LINES = 10;
    private static final int MAX_PHOTOS = 3;
    private static final int PAGE_SIZE = 10;
    private static final long HALF_YEAR_MILLIS = 183L * 24 * 60 * 60 * 1000;
    /** 估值里每个当前粉丝算多少元 */
    private static final int YUAN_PER_FAN = 100;

    /** 一个货站 */
    static final class Store {
        long userId;
        String shopId;
        String storeName;
        String storeSummary = "";
        String storeLabel = "";
        long createMillis;
        /** 最近一次改名的时间，没改过为 0 */
        long nameModifyMillis;
        String logoUrl;
        String backgroundUrl;
        final List<String> photos = new ArrayList<>();
        final List<JSONObject> mainProjects = new ArrayList<>();
        final List<JSONObject> lclProjects = new ArrayList<>();
        final List<JSONObject> oldProjects = new ArrayList<>();
        // 保证金
        int depositStatus = DEPOSIT_UNPAID;
        /** 等待支付结果的一笔保证金：tradeNo、payWay、amount、couponId、voucher */
        JSONObject pendingDeposit;
        long storeMargin;
        long storeVoucher;
        long actualPayment;
        String marginRuleId;
        String couponId;
        String payWay;
        String tradeNo;
        String actualPayTime;
        String refundCardId;
        String refundApplyTime;
        String refundTime;
    }

    static final class State {
        final Map<Long, Store> byUser = new LinkedHashMap<>();
        final Map<String, Store> byShopId = new LinkedHashMap<>();
    }

    private StoreApi() {
    }

    public static void register(final ApiServer s) {
        s.route("/v4/shop", req -> view(s, req.user()));
        s.route("/v4/shop/upgrade/shop", req -> view(s, req.user()));
        s.route("/v4/shop/create", req -> create(s, req, false));
        s.route("/v4/shop/upgrade/create", req -> create(s, req, true));
        s.route("/v4/shop/mod", req -> rename(s, req));
        s.route("/v4/shop/upgrade/mod", req -> edit(s, req));
        s.route("/v4/shop/cartype", req -> {
            req.user();
            return shopCarTypes(s);
        });
        s.route("/v4/shop/upgrade/project/view", req -> projects(s, req.user(), true));
        s.route("/v4/shop/upgrade/delivery/view", req -> projects(s, req.user(), false));
        s.route("/v4/shop/upgrade/project/add", req -> saveMain(s, req, false));
        s.route("/v4/shop/upgrade/project/mod", req -> saveMain(s, req, true));
        s.route("/v4/shop/upgrade/delivery/add", req -> saveLcl(s, req, false));
        s.route("/v4/shop/upgrade/delivery/mod", req -> saveLcl(s, req, true));
        s.route("/v4/shop/upgrade/project/del", req -> deleteProject(s, req));
        s.route("/v4/shop/projects", req -> oldProjects(s, req));
        s.route("/v4/shop/project/add", req -> saveOld(s, req, false));
        s.route("/v4/shop/project/mod", req -> saveOld(s, req, true));
        s.route("/v4/shop/project/del", req -> deleteOld(s, req));
        s.route("/v4/shop/upload", req -> decor(s, req));
        s.route("/v4/shop/orders", req -> {
            Db.User u = req.user();
            return Util.page(OrderApi.ordersOf(s, u.id), req.intParam("page", 1), PAGE_SIZE);
        });
        s.route("/v4/shop/share", req -> share(s, req));
        s.route("/v4/shop/revenue/statistics", req -> valuation(s, req));
        s.route("/v4/shop/career/list", req -> valuationHistory(s, req.user()));
        s.route("/v4/shop/deposit/rule", req -> {
            req.user();
            return rule(s);
        });
        s.route("/v4/shop/deposit/coupon/list", req -> depositCoupons(s, req.user().id));
        s.route("/v4/shop/deposit/pay", req -> payDeposit(s, req));
        s.route("/v4/shop/deposit/pay/view", req -> depositInfo(s, mine(s, req.user())));
        s.route("/v4/shop/deposit/refund", req -> refundDeposit(s, req));
        s.route("/stub/deposit/refunded", req -> {
            Store st = state(s).byShopId.get(Util.required(req, "shopId", "shopId 缺失"));
            if (st == null) {
                throw new ApiException("货站不存在");
            }
            if (st.depositStatus != DEPOSIT_REFUNDING) {
                throw new ApiException("保证金不在退款中");
            }
            st.depositStatus = DEPOSIT_REFUNDED;
            st.refundTime = Util.now();
            return depositInfo(s, st);
        });
        FansApi.register(s);
    }

    private static State state(ApiServer s) {
        return s.ext(State.class);
    }

    // ---------------------------------------------------------------- for the other areas

    /** 用户的货站（与店铺信息接口的 data 相同），没有为 null */
    public static JSONObject storeOf(ApiServer s, long userId) {
        Store st = state(s).byUser.get(userId);
        return st == null ? null : storeJson(s, st);
    }

    /** 种子里的全部司机：id、name、mobile、carNumber、carTypeId、carType、headImage（地址）、city、rating、orderCount… */
    public static JSONArray drivers(ApiServer s) {
        JSONArray out = new JSONArray();
        out.addAll(BusinessSeed.of(s).drivers());
        return out;
    }

    /** 编号为 driverId 的司机，没有为 null */
    public static JSONObject driver(ApiServer s, String driverId) {
        return BusinessSeed.of(s).driver(driverId);
    }

    /** 用户的货站编号，没有为 null */
    static String shopIdOf(ApiServer s, long userId) {
        Store st = state(s).byUser.get(userId);
        return st == null ? null : st.shopId;
    }

    /** 货站的店主，没有该货站为 -1 */
    static long ownerOf(ApiServer s, String shopId) {
        Store st = shopId == null ? null : state(s).byShopId.get(shopId.trim());
        return st == null ? -1 : st.userId;
    }

    // ---------------------------------------------------------------- store info

    private static Store mine(ApiServer s, Db.User u) throws ApiException {
        Store st = state(s).byUser.get(u.id);
        if (st == null) {
            throw new ApiException("您还没有创建货站");
        }
        return st;
    }

    /** 店铺信息；没有货站时各项为空 */
    private static JSONObject view(ApiServer s, Db.User u) {
        Store st = state(s).byUser.get(u.id);
        if (st != null) {
            return storeJson(s, st);
        }
        JSONObject o = new JSONObject(true);
        o.put("shopId", "");
        o.put("storeName", "");
        o.put("storeSummary", "");
        o.put("storeLabel", "");
        o.put("modifyStatus", 0);
        o.put("intrList", new JSONArray());
        o.put("fanSum", 0);
        o.put("orderSum", 0);
        o.put("projectSum", 0);
        o.put("lineSum", 0);
        o.put("actualStatus", DEPOSIT_UNPAID);
        return o;
    }

    private static JSONObject storeJson(ApiServer s, Store st) {
        JSONObject o = new JSONObject(true);
        o.put("shopId", st.shopId);
        o.put("storeNo", st.shopId);
        o.put("storeName", st.storeName);
        o.put("storeSummary", st.storeSummary);
        o.put("storeLabel", st.storeLabel);
        o.put("modifyStatus", nameLocked(st) ? 1 : 0);
        o.put("shopLogoUrl", st.logoUrl);
        o.put("headBackgroundUrl", st.backgroundUrl);
        o.put("intrList", new JSONArray(new ArrayList<Object>(st.photos)));
        o.put("fanSum", FansApi.currentFanCount(s, st.userId));
        o.put("orderSum", OrderApi.orderSum(s, st.userId));
        o.put("projectSum", st.mainProjects.size() + st.lclProjects.size() + st.oldProjects.size());
        o.put("lineSum", lineSum(st));
        o.put("actualStatus", st.depositStatus);
        if (UserApi.activityJoined(s, st.shopId)) {
            o.put("shopActivityLogoUrl", BusinessSeed.of(s).pictureUrl("activity-618.png"));
        }
        Db.User owner = s.db().userById(st.userId);
        if (owner != null) {
            o.put("mobile", owner.phone);
        }
        o.put("userId", String.valueOf(st.userId));
        o.put("createTime", BusinessSeed.time(st.createMillis));
        return o;
    }

    private static boolean nameLocked(Store st) {
        return st.nameModifyMillis > 0 && System.currentTimeMillis() - st.nameModifyMillis < HALF_YEAR_MILLIS;
    }

    private static int lineSum(Store st) {
        int n = 0;
        for (JSONObject p : st.mainProjects) {
            n += p.getJSONArray("line").size();
        }
        for (JSONObject p : st.lclProjects) {
            n += p.getJSONArray("line").size();
        }
        for (JSONObject p : st.oldProjects) {
            n += p.getJSONArray("routeDtos").size();
        }
        return n;
    }

    /** 开货站（withProfile 时带简介与标签）：答复货站信息 */
    private static Object create(ApiServer s, Req req, boolean withProfile) throws ApiException {
        Db.User u = req.user();
        State state = state(s);
        if (state.byUser.containsKey(u.id)) {
            throw new ApiException("您已经创建过货站了");
        }
        String name = storeName(s, req.param("storeName"), null);
        Store st = new Store();
        if (withProfile) {
            st.storeSummary = summary(req.param("storeSummary"));
            st.storeLabel = labels(req.param("storeLabel"));
        }
        st.userId = u.id;
        st.shopId = String.valueOf(s.db().nextId());
        st.storeName = name;
        st.createMillis = System.currentTimeMillis();
        st.marginRuleId = rule(s).getString("marginRuleId");
        state.byUser.put(u.id, st);
        state.byShopId.put(st.shopId, st);
        return storeJson(s, st);
    }

    private static String storeName(ApiServer s, String name, Store self) throws ApiException {
        if (BusinessSeed.blank(name)) {
            throw new ApiException("请输入店铺名称");
        }
        String n = name.trim();
        if (n.length() > NAME_MAX) {
            throw new ApiException("货站名称不能超过" + NAME_MAX + "个字");
        }
        for (Store other : state(s).byUser.values()) {
            if (other != self && other.storeName.equals(n)) {
                throw new ApiException("货站名称已被使用");
            }
        }
        return n;
    }

    private static String summary(String text) throws ApiException {
        if (BusinessSeed.blank(text)) {
            throw new ApiException("请输入货站简介");
        }
        if (text.trim().length() > SUMMARY_MAX) {
            throw new ApiException("货站简介不能超过" + SUMMARY_MAX + "个字");
        }
        return text.trim();
    }

    private static String labels(String text) throws ApiException {
        if (BusinessSeed.blank(text)) {
            throw new ApiException("请选择货站标签");
        }
        StringBuilder sb = new StringBuilder();
        for (String l : text.split(",")) {
            if (!l.trim().isEmpty()) {
                sb.append(sb.length() == 0 ? "" : ",").append(l.trim());
            }
        }
        if (sb.length() == 0) {
            throw new ApiException("请选择货站标签");
        }
        return sb.toString();
    }

    /** 改名：半年内只能改一次 */
    private static void changeName(ApiServer s, Store st, String name) throws ApiException {
        String n = storeName(s, name, st);
        if (n.equals(st.storeName)) {
            return;
        }
        if (nameLocked(st)) {
            throw new ApiException("半年内只能修改一次货站名称");
        }
        st.storeName = n;
        st.nameModifyMillis = System.currentTimeMillis();
    }

    /** 旧版改名（storeName、shopId） */
    private static Object rename(ApiServer s, Req req) throws ApiException {
        Store st = mine(s, req.user());
        String shopId = req.param("shopId");
        if (!BusinessSeed.blank(shopId) && !shopId.trim().equals(st.shopId)) {
            throw new ApiException("货站不存在");
        }
        changeName(s, st, req.param("storeName"));
        return storeJson(s, st);
    }

    /** 修改货站资料：简介、标签，名称有变化时才带 storeName */
    private static Object edit(ApiServer s, Req req) throws ApiException {
        Store st = mine(s, req.user());
        String summary = summary(req.param("storeSummary"));
        String labels = labels(req.param("storeLabel"));
        String name = req.param("storeName");
        if (name != null) {
            changeName(s, st, name);
        }
        st.storeSummary = summary;
        st.storeLabel = labels;
        return storeJson(s, st);
    }

    // ---------------------------------------------------------------- storefront pictures

    /** 门面装修（multipart：shopImageFile，imageType headBackground / shopLogo / detailMap，sort 1-3）：答复图片地址 */
    private static Object decor(ApiServer s, Req req) throws ApiException {
        Store st = mine(s, req.user());
        String type = Util.required(req, "imageType", "图片位置信息错误");
        Upload f = req.file("shopImageFile");
        if (f == null && !req.files().isEmpty()) {
            f = req.files().get(0);
        }
        if (f == null || f.bytes.length == 0) {
            throw new ApiException("请选择图片");
        }
        int sort = 0;
        if ("detailMap".equals(type)) {
            sort = req.intParam("sort", 0);
            if (sort < 1 || sort > MAX_PHOTOS || sort > st.photos.size() + 1) {
                throw new ApiException("图片位置信息错误");
            }
        } else if (!"headBackground".equals(type) && !"shopLogo".equals(type)) {
            throw new ApiException("图片位置信息错误");
        }
        String url = s.db().urlOf(s.db().saveUpload(f));
        if ("headBackground".equals(type)) {
            st.backgroundUrl = url;
        } else if ("shopLogo".equals(type)) {
            st.logoUrl = url;
        } else if (sort <= st.photos.size()) {
            st.photos.set(sort - 1, url);
        } else {
            st.photos.add(url);
        }
        return url;
    }

    // ---------------------------------------------------------------- projects

    /** 货站车型（干线车型平铺）：[{carTypeId, carTypeName}] */
    private static JSONArray shopCarTypes(ApiServer s) {
        JSONArray out = new JSONArray();
        for (JSONObject m : BusinessSeed.of(s).carModels(BusinessSeed.LINE)) {
            JSONObject o = new JSONObject(true);
            o.put("carTypeId", m.getString("carTypeId"));
            o.put("carTypeName", m.getString("carTypeName"));
            out.add(o);
        }
        return out;
    }

    /** 主营项目（main）或零担业务；没有货站时为空 */
    private static JSONArray projects(ApiServer s, Db.User u, boolean main) {
        Store st = state(s).byUser.get(u.id);
        JSONArray out = new JSONArray();
        if (st != null) {
            for (JSONObject p : main ? st.mainProjects : st.lclProjects) {
                out.add(BusinessSeed.copy(p));
            }
        }
        return out;
    }

    /** 添加 / 修改主营项目 */
    private static Object saveMain(ApiServer s, Req req, boolean edit) throws ApiException {
        Store st = mine(s, req.user());
        JSONObject p = edit ? project(st.mainProjects, req) : new JSONObject(true);
        String name = Util.required(req, "projectName", "请输入项目名称");
        if (name.length() > 30) {
            throw new ApiException("项目名称不能超过30个字");
        }
        String[] goods = goods(s, Util.required(req, "goodsIds", "请选择货品类型"));
        String[] cars = carTypes(s, Util.required(req, "carTypeId", "请选择常用车型"));
        JSONArray lines = lines(req.param("linePath"));
        if (!edit) {
            p.put("projectId", String.valueOf(s.db().nextId()));
            p.put("shopId", st.shopId);
            p.put("createTime", Util.now());
        }
        p.put("projectName", name);
        p.put("goodsIds", goods[0]);
        p.put("goodsNames", goods[1]);
        p.put("carTypeId", cars[0]);
        p.put("carTypeName", cars[1]);
        p.put("monthlyTraffic", optional(req, "monthlyTraffic"));
        p.put("freightSummary", optional(req, "freightSummary"));
        p.put("payLabel", optional(req, "payLabel"));
        p.put("projectDescription", optional(req, "projectDescription"));
        p.put("remarks", optional(req, "remarks"));
        p.put("linePath", req.param("linePath").trim());
        p.put("line", lines);
        p.put("updateTime", Util.now());
        if (!edit) {
            st.mainProjects.add(p);
        }
        return BusinessSeed.copy(p);
    }

    /** 添加 / 修改零担业务 */
    private static Object saveLcl(ApiServer s, Req req, boolean edit) throws ApiException {
        Store st = mine(s, req.user());
        JSONObject p = edit ? project(st.lclProjects, req) : new JSONObject(true);
        String name = Util.required(req, "businessName", "请输入业务名称");
        JSONArray lines = lines(req.param("linePath"));
        String price = Util.required(req, "freightPaySummary", "请输入运费价格及付款方式");
        String service = Util.required(req, "carServiceSummary", "请输入用车及服务要求");
        if (!edit) {
            p.put("projectId", String.valueOf(s.db().nextId()));
            p.put("shopId", st.shopId);
            p.put("createTime", Util.now());
        }
        p.put("businessName", name);
        p.put("freightPaySummary", price);
        p.put("carServiceSummary", service);
        p.put("linePath", req.param("linePath").trim());
        p.put("line", lines);
        p.put("updateTime", Util.now());
        if (!edit) {
            st.lclProjects.add(p);
        }
        return BusinessSeed.copy(p);
    }

    private static JSONObject project(List<JSONObject> list, Req req) throws ApiException {
        String id = Util.required(req, "projectId", "项目不存在");
        for (JSONObject p : list) {
            if (id.equals(p.getString("projectId"))) {
                return p;
            }
        }
        throw new ApiException("项目不存在");
    }

    /** 删除主营项目或零担业务 */
    private static Object deleteProject(ApiServer s, Req req) throws ApiException {
        Store st = mine(s, req.user());
        String id = Util.required(req, "projectId", "项目不存在");
        if (st.mainProjects.removeIf(p -> id.equals(p.getString("projectId")))
                || st.lclProjects.removeIf(p -> id.equals(p.getString("projectId")))) {
            return null;
        }
        throw new ApiException("项目不存在");
    }

    private static String optional(Req req, String name) {
        String v = req.param(name);
        return BusinessSeed.blank(v) ? "" : v.trim();
    }

    /** 货物类型编号 -> {编号, 名称}（逗号分隔） */
    private static String[] goods(ApiServer s, String ids) throws ApiException {
        JSONArray all = BusinessSeed.of(s).goodsTypes();
        StringBuilder idOut = new StringBuilder();
        StringBuilder nameOut = new StringBuilder();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            String name = null;
            for (int i = 0; i < all.size(); i++) {
                if (all.getJSONObject(i).getString("id").equals(id.trim())) {
                    name = all.getJSONObject(i).getString("name");
                }
            }
            if (name == null) {
                throw new ApiException("货物类型不存在");
            }
            idOut.append(idOut.length() == 0 ? "" : ",").append(id.trim());
            nameOut.append(nameOut.length() == 0 ? "" : ",").append(name);
        }
        if (idOut.length() == 0) {
            throw new ApiException("请选择货品类型");
        }
        return new String[]{idOut.toString(), nameOut.toString()};
    }

    /** 车型编号 -> {编号, 名称}（逗号分隔） */
    private static String[] carTypes(ApiServer s, String ids) throws ApiException {
        StringBuilder idOut = new StringBuilder();
        StringBuilder nameOut = new StringBuilder();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JSONObject m = BusinessSeed.of(s).carModel(BusinessSeed.LINE, id.trim());
            if (m == null) {
                throw new ApiException("车型不存在");
            }
            idOut.append(idOut.length() == 0 ? "" : ",").append(id.trim());
            nameOut.append(nameOut.length() == 0 ? "" : ",").append(m.getString("carTypeName"));
        }
        if (idOut.length() == 0) {
            throw new ApiException("请选择常用车型");
        }
        return new String[]{idOut.toString(), nameOut.toString()};
    }

    /** linePath "P,C,D->P,C,D;…" -> ["P,C,D->P,C,D", …]，1 到 10 条，每边 1 到 3 级且完整 */
    static JSONArray lines(String linePath) throws ApiException {
        if (BusinessSeed.blank(linePath)) {
            throw new ApiException("请添加线路");
        }
        JSONArray out = new JSONArray();
        for (String seg : linePath.split(";")) {
            String line = seg.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] sides = line.split("->", -1);
            if (sides.length != 2) {
                throw new ApiException("请将线路选择完整");
            }
            out.add(side(sides[0]) + "->" + side(sides[1]));
        }
        if (out.isEmpty()) {
            throw new ApiException("请添加线路");
        }
        if (out.size() > MAX_LINES) {
            throw new ApiException("最多添加" + MAX_LINES + "条线路");
        }
        return out;
    }

    private static String side(String text) throws ApiException {
        String[] parts = text.split(",", -1);
        if (parts.length > 3) {
            throw new ApiException("请将线路选择完整");
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (BusinessSeed.blank(p)) {
                throw new ApiException("请将线路选择完整");
            }
            sb.append(sb.length() == 0 ? "" : ",").append(p.trim());
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- older projects

    /** 旧版项目列表（参数 shopId，须是自己的货站） */
    private static Object oldProjects(ApiServer s, Req req) throws ApiException {
        Store st = mine(s, req.user());
        String shopId = req.param("shopId");
        if (!BusinessSeed.blank(shopId) && !shopId.trim().equals(st.shopId)) {
            throw new ApiException("货站不存在");
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : st.oldProjects) {
            out.add(BusinessSeed.copy(p));
        }
        return out;
    }

    /** 旧版添加 / 修改项目（JSON：projectId、projectName、shopId、routeDtos） */
    private static Object saveOld(ApiServer s, Req req, boolean edit) throws ApiException {
        Store st = mine(s, req.user());
        JSONObject b = req.json();
        String shopId = b.getString("shopId");
        if (!BusinessSeed.blank(shopId) && !shopId.trim().equals(st.shopId)) {
            throw new ApiException("货站不存在");
        }
        JSONObject p;
        if (edit) {
            p = null;
            String id = b.getString("projectId");
            for (JSONObject x : st.oldProjects) {
                if (x.getString("projectId").equals(id)) {
                    p = x;
                }
            }
            if (p == null) {
                throw new ApiException("项目不存在");
            }
        } else {
            p = new JSONObject(true);
            p.put("projectId", String.valueOf(s.db().nextId()));
            p.put("shopId", st.shopId);
            p.put("createTime", Util.now());
        }
        String name = b.getString("projectName");
        if (BusinessSeed.blank(name)) {
            throw new ApiException("请输入项目名称");
        }
        JSONArray routes = b.getJSONArray("routeDtos");
        if (routes == null || routes.isEmpty()) {
            throw new ApiException("请添加线路");
        }
        if (routes.size() > MAX_LINES) {
            throw new ApiException("最多添加" + MAX_LINES + "条线路");
        }
        JSONArray clean = new JSONArray();
        for (int i = 0; i < routes.size(); i++) {
            JSONObject r = routes.getJSONObject(i);
            JSONObject c = new JSONObject(true);
            for (String k : new String[]{"sendProvince", "sendCity", "sendRegion", "receiveProvince", "receiveCity", "receiveRegion"}) {
                if (BusinessSeed.blank(r.getString(k))) {
                    throw new ApiException("请将线路选择完整");
                }
                c.put(k, r.getString(k).trim());
            }
            String[] cars = carTypes(s, r.getString("carTypeId") == null ? "" : r.getString("carTypeId"));
            c.put("carTypeId", cars[0]);
            c.put("carTypeName", cars[1]);
            String d = r.getString("description");
            c.put("description", BusinessSeed.blank(d) ? "" : d.trim());
            clean.add(c);
        }
        p.put("projectName", name.trim());
        p.put("routeDtos", clean);
        p.put("updateTime", Util.now());
        if (!edit) {
            st.oldProjects.add(p);
        }
        return BusinessSeed.copy(p);
    }

    private static Object deleteOld(ApiServer s, Req req) throws ApiException {
        Store st = mine(s, req.user());
        String id = Util.required(req, "projectId", "项目不存在");
        if (!st.oldProjects.removeIf(p -> id.equals(p.getString("projectId")))) {
            throw new ApiException("项目不存在");
        }
        return null;
    }

    // ---------------------------------------------------------------- share and valuation

    /** 分享数据：货站名、项目数、线路数… */
    private static Object share(ApiServer s, Req req) throws ApiException {
        Store st = mine(s, req.user());
        JSONObject o = new JSONObject(true);
        o.put("shopId", st.shopId);
        o.put("storeName", st.storeName);
        o.put("storeSummary", st.storeSummary);
        o.put("projectSum", st.mainProjects.size() + st.lclProjects.size() + st.oldProjects.size());
        o.put("lineSum", lineSum(st));
        o.put("fanSum", FansApi.currentFanCount(s, st.userId));
        o.put("shopLogoUrl", st.logoUrl);
        return o;
    }

    /** 某一时刻的估值（元）：已完成订单运费合计 + 每个当前粉丝 100 元 */
    private static BigDecimal valuationAt(ApiServer s, long userId, long millis) {
        long freight = OrderApi.completedFreight(s, userId, millis);
        int fans = FansApi.fanCountAt(s, userId, millis);
        return BigDecimal.valueOf(freight, 2).add(BigDecimal.valueOf((long) fans * YUAN_PER_FAN)).setScale(2, RoundingMode.HALF_UP);
    }

    private static double ratio(BigDecimal now, BigDecimal before) {
        if (before.signum() == 0) {
            return 0;
        }
        return now.subtract(before).divide(before, 4, RoundingMode.HALF_UP).doubleValue();
    }

    /** 货站估值：{valuation, yesterdayRatio, lastMonthRatio}（较昨天末、上月末） */
    private static Object valuation(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        long endOfYesterday = BusinessSeed.toMillis(today.atStartOfDay()) - 1;
        long endOfLastMonth = BusinessSeed.toMillis(today.withDayOfMonth(1).atStartOfDay()) - 1;
        BigDecimal v = valuationAt(s, u.id, now);
        JSONObject o = new JSONObject(true);
        o.put("searchType", BusinessSeed.blank(req.param("searchType")) ? "1" : req.param("searchType"));
        o.put("valuation", v.toPlainString());
        o.put("yesterdayValuation", valuationAt(s, u.id, endOfYesterday).toPlainString());
        o.put("lastMonthValuation", valuationAt(s, u.id, endOfLastMonth).toPlainString());
        o.put("yesterdayRatio", ratio(v, valuationAt(s, u.id, endOfYesterday)));
        o.put("lastMonthRatio", ratio(v, valuationAt(s, u.id, endOfLastMonth)));
        return o;
    }

    /** 估值明细：最近 7 天每天末的估值，新的在前 */
    private static Object valuationHistory(ApiServer s, Db.User u) {
        JSONArray out = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 7; i++) {
            LocalDate day = today.minusDays(i);
            long end = i == 0 ? System.currentTimeMillis() : BusinessSeed.toMillis(day.plusDays(1).atStartOfDay()) - 1;
            JSONObject o = new JSONObject(true);
            o.put("careerTime", day.format(Util.DATE));
            o.put("valuation", valuationAt(s, u.id, end).toPlainString());
            o.put("fanSum", FansApi.fanCountAt(s, u.id, end));
            o.put("freight", OrderApi.completedFreight(s, u.id, end));
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- deposit

    private static JSONObject rule(ApiServer s) {
        return BusinessSeed.of(s).depositRule();
    }

    /** 可抵保证金的券：用户未用、未过期且类型在规则 couponTypes 里的券 */
    private static JSONArray depositCoupons(ApiServer s, long userId) {
        JSONArray types = rule(s).getJSONArray("couponTypes");
        JSONArray out = new JSONArray();
        JSONArray all = CouponApi.unusedCoupons(s, userId, null);
        for (int i = 0; i < all.size(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (types == null || types.contains(c.getIntValue("couponType"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** 缴纳保证金（MarginRuleId、couponId、payWay）：券抵满时答复 SUCC，否则答复支付参数，状态不变 */
    private static Object payDeposit(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        Store st = mine(s, u);
        JSONObject rule = rule(s);
        String ruleId = req.param("MarginRuleId");
        if (BusinessSeed.blank(ruleId)) {
            ruleId = req.param("marginRuleId");
        }
        if (BusinessSeed.blank(ruleId) || !ruleId.trim().equals(rule.getString("marginRuleId"))) {
            throw new ApiException("保证金规则已变更，请刷新");
        }
        if (st.depositStatus == DEPOSIT_PAID || st.depositStatus == DEPOSIT_PAYING) {
            throw new ApiException("您已缴纳保证金");
        }
        if (st.depositStatus == DEPOSIT_REFUNDING) {
            throw new ApiException("保证金退款中，暂不能缴纳");
        }
        String payWay = req.param("payWay");
        if (!"WeChatPay".equals(payWay) && !"AliPay".equals(payWay)) {
            throw new ApiException("请选择支付方式");
        }
        long amount = rule.getLongValue("marginAmount");
        long voucher = 0;
        String couponId = req.param("couponId");
        if (!BusinessSeed.blank(couponId)) {
            JSONObject coupon = null;
            JSONArray usable = depositCoupons(s, u.id);
            for (int i = 0; i < usable.size(); i++) {
                if (couponId.trim().equals(usable.getJSONObject(i).getString("couponId"))) {
                    coupon = usable.getJSONObject(i);
                }
            }
            if (coupon == null) {
                throw new ApiException("优惠券不可用");
            }
            if (amount < coupon.getLongValue("usingThreshold")) {
                throw new ApiException("未达到优惠券使用条件");
            }
            voucher = Math.min(amount, coupon.getLongValue("couponAmount"));
            couponId = couponId.trim();
        } else {
            couponId = null;
        }
        long pay = amount - voucher;
        if (pay <= 0) {
            CouponApi.useCoupon(s, u.id, couponId);
            paid(st, amount, voucher, 0, couponId, payWay, null);
            return "SUCC";
        }
        String tradeNo = "M" + s.db().nextId();
        JSONObject pending = new JSONObject(true);
        pending.put("tradeNo", tradeNo);
        pending.put("payWay", payWay);
        pending.put("amount", amount);
        pending.put("voucher", voucher);
        pending.put("pay", pay);
        pending.put("couponId", couponId);
        pending.put("requestTime", Util.now());
        st.pendingDeposit = pending;
        return OrderApi.payParams(s, payWay, tradeNo, pay, "货站保证金-" + st.shopId);
    }

    private static void paid(Store st, long amount, long voucher, long pay, String couponId, String payWay, String tradeNo) {
        st.depositStatus = DEPOSIT_PAID;
        st.storeMargin = amount;
        st.storeVoucher = voucher;
        st.actualPayment = pay;
        st.couponId = couponId;
        st.payWay = payWay;
        st.tradeNo = tradeNo;
        st.actualPayTime = Util.now();
        st.refundCardId = null;
        st.refundApplyTime = null;
        st.refundTime = null;
        st.pendingDeposit = null;
    }

    /** 保证金的支付结果到了（由 /stub/pay/notify 调用）：答复保证金详情 */
    static Object depositPaid(ApiServer s, String tradeNo) throws ApiException {
        for (Store st : state(s).byUser.values()) {
            JSONObject p = st.pendingDeposit;
            if (p != null && tradeNo.equals(p.getString("tradeNo"))) {
                if (st.depositStatus == DEPOSIT_PAID) {
                    throw new ApiException("您已缴纳保证金");
                }
                String couponId = p.getString("couponId");
                if (couponId != null) {
                    CouponApi.useCoupon(s, st.userId, couponId);
                }
                paid(st, p.getLongValue("amount"), p.getLongValue("voucher"), p.getLongValue("pay"),
                        couponId, p.getString("payWay"), tradeNo);
                return depositInfo(s, st);
            }
        }
        throw new ApiException("交易不存在");
    }

    /** 保证金详情 */
    private static JSONObject depositInfo(ApiServer s, Store st) {
        JSONObject o = new JSONObject(true);
        boolean hasPaid = st.actualPayTime != null;
        o.put("shopId", st.shopId);
        o.put("actualStatus", st.depositStatus);
        o.put("marginRuleId", st.marginRuleId);
        o.put("storeMargin", hasPaid ? st.storeMargin : rule(s).getLongValue("marginAmount"));
        o.put("storeVoucher", hasPaid ? st.storeVoucher : 0);
        o.put("actualPayment", hasPaid ? st.actualPayment : 0);
        o.put("actualPayTime", hasPaid ? st.actualPayTime : "");
        o.put("payWay", st.payWay);
        o.put("couponId", st.couponId);
        o.put("tradeNo", st.pendingDeposit != null ? st.pendingDeposit.getString("tradeNo") : st.tradeNo);
        o.put("refundCardId", st.refundCardId);
        o.put("refundApplyTime", st.refundApplyTime);
        o.put("refundTime", st.refundTime);
        return o;
    }

    /** 申请退还保证金到一张自己的银行卡：3 -> 4 */
    private static Object refundDeposit(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        Store st = mine(s, u);
        String cardId = Util.required(req, "cardId", "请选择银行卡");
        if (st.depositStatus == DEPOSIT_REFUNDING) {
            throw new ApiException("保证金退款中");
        }
        if (st.depositStatus != DEPOSIT_PAID) {
            throw new ApiException("您还没有缴纳保证金");
        }
        JSONObject card = null;
        JSONArray cards = AccountApi.bankCards(s, u.id);
        for (int i = 0; i < cards.size(); i++) {
            if (cardId.equals(cards.getJSONObject(i).getString("cardId"))) {
                card = cards.getJSONObject(i);
            }
        }
        if (card == null) {
            throw new ApiException("银行卡不存在");
        }
        st.depositStatus = DEPOSIT_REFUNDING;
        st.refundCardId = cardId;
        st.refundApplyTime = Util.now();
        return depositInfo(s, st);
    }
}
