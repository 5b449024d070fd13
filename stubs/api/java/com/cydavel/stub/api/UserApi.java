/* Part of the API stand-in (the app's server replacement): the consignor's profile and home page —
 * identity verification (audit), head image, nickname, the home page resource tree (seed-common.json
 * homeResource, entries with "showWhen":"store"/"noStore" kept only when the user has / has no
 * store; icons that are bare file names are served by the stand-in as small generated PNGs at
 * /files/icon-<name>), the search (drivers, which the app's search lists) and the 618 store activity.
 * Stand-in-only endpoint: GET /stub/audit?userId=&status=1|3|4[&remarks=] — the operator's review
 * of a submitted verification (1 approve, 3 refuse with remarks, 4 freeze); data: the audit info. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class UserApi {
    private static final int NICKNAME_MAX = 16;

    /** 每个服务器一份：参加 618 活动的店铺（店铺号 -> 参加时间） */
    static final class State {
        final Map<String, String> activityJoined = new HashMap<>();
    }

    private UserApi() {
    }

    public static void register(final ApiServer s) {
        s.route("/v4/consignor/info", req -> auditInfo(s, req.user()));
        s.route("/v4/consignor/info/save", req -> submitAudit(s, req));
        s.route("/v4/consignor/head/upload", req -> headImage(s, req));
        s.route("/v4/consignor/nickname", req -> nickname(req));
        s.route("/v4/login/resource", req -> resource(s, req));
        s.route("/v4/shop/index/search", req -> search(s, req));
        s.route("/v4/shop/upgrade/activity/open", req -> openActivity(s, req));
        s.route("/stub/audit", req -> review(s, req));
        makeIcons(s, s.seed(CommonApi.SEED).getJSONArray("homeResource"));
    }

    // ---------------------------------------------------------------- audit

    /** 认证信息：status 0 未认证 1 审核通过 2 审核中 3 审核拒绝 4 账户冻结 */
    static JSONObject auditInfo(ApiServer s, Db.User u) {
        JSONObject o = LoginApi.userInfo(s, u);
        o.put("idcardNumber", u.idcard);
        o.put("idcardImagePortraitUrl", u.idcardFrontUrl);
        o.put("idcardImageEmblemUrl", u.idcardBackUrl);
        o.put("verifyRemarks", u.verifyRemarks);
        return o;
    }

    private static Object submitAudit(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        if (u.status == 1) {
            throw new ApiException("您的资料已经审核通过");
        }
        if (u.status == 2) {
            throw new ApiException("资料审核中,请耐心等待");
        }
        if (u.status == 4) {
            throw new ApiException("账户已被冻结");
        }
        String name = Util.required(req, "name", "请输入真实姓名");
        if (name.length() < 2 || name.length() > 20) {
            throw new ApiException("请输入正确的姓名");
        }
        String idcard = Util.required(req, "idcard", "请输入身份证号").toUpperCase();
        if (!idcard.matches("\\d{17}[\\dX]|\\d{15}")) {
            throw new ApiException("身份证号格式错误");
        }
        Upload front = req.file("idcardImagePortraitFile");
        Upload back = req.file("idcardImageEmblemFile");
        if (front == null || front.bytes.length == 0) {
            throw new ApiException("请上传身份证人像面");
        }
        if (back == null || back.bytes.length == 0) {
            throw new ApiException("请上传身份证国徽面");
        }
        u.idcardName = name;
        u.idcard = idcard;
        u.idcardFrontUrl = s.db().urlOf(s.db().saveUpload(front));
        u.idcardBackUrl = s.db().urlOf(s.db().saveUpload(back));
        u.status = 2;
        u.verifyRemarks = null;
        return auditInfo(s, u);
    }

    /** 审核（仅替身）：1 通过，3 拒绝，4 冻结 */
    private static Object review(ApiServer s, Req req) throws ApiException {
        Db.User u = s.db().userById(Util.longParam(req, "userId", "userId 缺失"));
        if (u == null) {
            throw new ApiException("用户不存在");
        }
        int status = req.intParam("status", -1);
        if (status != 1 && status != 3 && status != 4) {
            throw new ApiException("status 须为 1、3 或 4");
        }
        if ((status == 1 || status == 3) && u.status != 2) {
            throw new ApiException("该用户没有待审核的资料");
        }
        u.status = status;
        u.verifyRemarks = status == 3 ? (req.param("remarks") == null ? "资料不清晰" : req.param("remarks")) : null;
        return auditInfo(s, u);
    }

    // ---------------------------------------------------------------- head image, nickname

    private static Object headImage(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        Upload head = req.file("headFile");
        if (head == null && !req.files().isEmpty()) {
            head = req.files().get(0);
        }
        if (head == null || head.bytes.length == 0) {
            throw new ApiException("请选择头像");
        }
        u.headImageUrl = s.db().urlOf(s.db().saveUpload(head));
        JSONObject o = new JSONObject(true);
        o.put("headImageUrl", u.headImageUrl);
        return o;
    }

    private static Object nickname(Req req) throws ApiException {
        Db.User u = req.user();
        String name = Util.required(req, "nickname", "昵称不能为空");
        if (name.length() > NICKNAME_MAX) {
            throw new ApiException("昵称不能超过" + NICKNAME_MAX + "个字");
        }
        u.nickname = name;
        JSONObject o = new JSONObject(true);
        o.put("nickname", name);
        return o;
    }

    // ---------------------------------------------------------------- home page

    /** 首页资源树：种子里的树，按是否有店铺取舍，图标换成可取回的地址 */
    private static Object resource(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        boolean hasStore = StoreApi.storeOf(s, u.id) != null;
        JSONArray tree = JSON.parseArray(s.seed(CommonApi.SEED).getJSONArray("homeResource").toJSONString());
        filter(s, tree, hasStore);
        return tree;
    }

    private static void filter(ApiServer s, JSONArray nodes, boolean hasStore) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            JSONObject n = nodes.getJSONObject(i);
            String when = (String) n.remove("showWhen");
            if (("store".equals(when) && !hasStore) || ("noStore".equals(when) && hasStore)) {
                nodes.remove(i);
                continue;
            }
            String icon = n.getString("icon");
            if (icon != null && !icon.isEmpty() && !icon.startsWith("http")) {
                n.put("icon", s.db().urlOf("icon-" + icon));
            }
            JSONArray children = n.getJSONArray("childrenAuthoritys");
            if (children != null) {
                filter(s, children, hasStore);
            }
        }
    }

    /** 为种子里每个图标名生成一张纯色小 PNG（颜色由名字决定） */
    private static void makeIcons(ApiServer s, JSONArray nodes) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            String icon = n.getString("icon");
            if (icon != null && !icon.isEmpty() && !icon.startsWith("http")) {
                s.db().putFile("icon-" + icon, "image/png", BusinessSeed.png(icon.hashCode() & 0xFFFFFF, 64, 64));
            }
            makeIcons(s, n.getJSONArray("childrenAuthoritys"));
        }
    }

    // ---------------------------------------------------------------- search

    /**
     * 搜索：编号、姓名、手机号或车牌号与关键字相符的司机（type "driver"）
     */
    private static Object search(ApiServer s, Req req) throws ApiException {
        req.user();
        String keyword = Util.required(req, "searchName", "请输入搜索内容");
        String k = keyword.toUpperCase();
        JSONArray result = new JSONArray();
        for (JSONObject d : BusinessSeed.of(s).drivers()) {
            if (keyword.equals(d.getString("id")) || contains(d.getString("name"), k)
                    || contains(d.getString("mobile"), k) || contains(d.getString("carNumber"), k)) {
                result.add(driverRow(d));
            }
        }
        return result;
    }

    private static boolean contains(String value, String keyword) {
        return value != null && value.toUpperCase().contains(keyword);
    }

    private static JSONObject driverRow(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("type", "driver");
        o.put("driverId", d.getString("id"));
        o.put("driverName", d.getString("name"));
        o.put("mobile", d.getString("mobile"));
        o.put("headImageUrl", d.getString("headImage"));
        o.put("carPlateNumber", d.getString("carNumber"));
        o.put("carTypeName", d.getString("carType"));
        return o;
    }

    // ---------------------------------------------------------------- 618 activity

    /** 开通活动：须有货站且有项目，每个货站只能参加一次 */
    private static Object openActivity(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        JSONObject store = StoreApi.storeOf(s, u.id);
        if (store == null) {
            throw new ApiException("请先创建货站");
        }
        if (store.getIntValue("projectSum") == 0) {
            throw new ApiException("请先添加项目");
        }
        String shopId = store.getString("shopId");
        State st = s.ext(State.class);
        if (st.activityJoined.containsKey(shopId)) {
            throw new ApiException("您的货站已参加活动");
        }
        String time = Util.now();
        st.activityJoined.put(shopId, time);
        JSONObject o = new JSONObject(true);
        o.put("shopId", shopId);
        o.put("activity", "618");
        o.put("joinTime", time);
        return o;
    }

    /** 店铺是否已参加 618 活动（供店铺信息使用） */
    public static boolean activityJoined(ApiServer s, String shopId) {
        return s.ext(State.class).activityJoined.containsKey(shopId);
    }
}
