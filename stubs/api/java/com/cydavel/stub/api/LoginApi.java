/* Part of the API stand-in (the app's server replacement): login and account security —
 * SMS code, SMS / one-tap / password login (a first SMS or one-tap login registers the user),
 * forgotten-password reset, login and pay passwords, change of phone number.
 * Passwords arrive as the MD5 hex the app computes and are compared case-insensitively.
 * The one-tap access token is "onekey:" + Base64(phone), made by the carrier login stand-in.
 * Setting: system property api.sms.interval = seconds between two codes to one phone (default 60). */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class LoginApi {
    /** 短信验证或原密码验证之后，允许重设 / 修改密码的时长 */
    private static final long GRANT_MS = 10 * 60 * 1000L;
    static final String PAY_PWD_NOT_SET = "交易密码未设置,请先设置交易密码!";

    /** 每个服务器一份：短信验证通过的号码、原密码 / 支付密码验证通过的用户 */
    static final class State {
        final Map<String, Long> resetGranted = new HashMap<>();
        final Map<String, String> resetCodes = new HashMap<>();
        final Map<Long, Long> modifyGranted = new HashMap<>();
        final Map<Long, Long> payGranted = new HashMap<>();
    }

    private LoginApi() {
    }

    public static void register(final ApiServer s) {
        s.route("/v4/common/sms", req -> sendSms(s, req));
        s.route("/v4/login/password/whether", req -> {
            Db.User u = s.db().userByPhone(req.param("mobile"));
            return u != null && u.loginPwdMd5 != null;
        });
        s.route("/v4/login/mobile", req -> smsLogin(s, req));
        s.route("/v4/login/onekey", req -> oneKeyLogin(s, req));
        s.route("/v4/login/password", req -> passwordLogin(s, req));
        s.route("/v4/login/password/checked", req -> checkSmsCode(s, req));
        s.route("/v4/login/password/reset", req -> resetPassword(s, req));
        s.route("/v4/login/password/modify/check", req -> checkLoginPwd(s, req));
        s.route("/v4/login/password/modify", req -> modifyPassword(s, req));
        s.route("/v4/account/password/check", req -> checkPayPwd(s, req));
        s.route("/v4/account/password/set", req -> setPayPwd(req));
        s.route("/v4/account/password/mod", req -> modifyPayPwd(req));
        // 更换手机号：请求发往主机地址本身（路径 "/"）
        s.route("/", req -> changeMobile(s, req));
    }

    /** 登录答复 {token, consignorInfoDto}；token 为新发的 */
    public static JSONObject loginAnswer(ApiServer s, Db.User u) {
        JSONObject o = new JSONObject(true);
        o.put("token", s.db().issueToken(u));
        o.put("consignorInfoDto", userInfo(s, u));
        return o;
    }

    /** 货主信息（登录答复里的 consignorInfoDto） */
    public static JSONObject userInfo(ApiServer s, Db.User u) {
        JSONObject d = new JSONObject(true);
        d.put("cid", String.valueOf(u.id));
        d.put("mobile", u.phone);
        d.put("nickname", u.nickname);
        d.put("idcardName", u.idcardName);
        d.put("status", u.status);
        JSONObject store = StoreApi.storeOf(s, u.id);
        if (store != null) {
            d.put("shopId", store.getString("shopId"));
            d.put("shopName", store.getString("storeName"));
        }
        d.put("headImageUrl", u.headImageUrl);
        d.put("invitCode", u.invitCode);
        return d;
    }

    private static State state(ApiServer s) {
        return s.ext(State.class);
    }

    // ---------------------------------------------------------------- SMS and login

    private static Object sendSms(ApiServer s, Req req) throws ApiException {
        String phone = req.param("mobile");
        if (!Util.isMobile(phone)) {
            throw new ApiException("手机号格式错误");
        }
        long interval = Long.getLong("api.sms.interval", 60L) * 1000L;
        long last = s.db().lastSmsTime(phone);
        if (last > 0 && System.currentTimeMillis() - last < interval) {
            throw new ApiException("验证码已发送，请查收短信");
        }
        s.db().sendSms(phone, req.param("template"));
        return null;
    }

    private static Object smsLogin(ApiServer s, Req req) throws ApiException {
        String phone = req.param("mobile");
        if (!Util.isMobile(phone)) {
            throw new ApiException("手机号格式错误");
        }
        String code = Util.required(req, "code", "请输入验证码");
        if (!s.db().checkSms(phone, code)) {
            throw new ApiException("验证码错误或已失效");
        }
        return loginAnswer(s, userForLogin(s, phone, req.param("inviteCode")));
    }

    private static Object oneKeyLogin(ApiServer s, Req req) throws ApiException {
        String token = req.param("accessToken");
        String phone = null;
        if (token != null && token.startsWith("onekey:")) {
            try {
                phone = new String(Base64.getDecoder().decode(token.substring("onekey:".length())),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                phone = null;
            }
        }
        if (!Util.isMobile(phone)) {
            throw new ApiException("一键登录失败，请使用其他方式登录");
        }
        return loginAnswer(s, userForLogin(s, phone, req.param("inviteCode")));
    }

    /** 已注册的用户，或以该号码注册的新用户 */
    private static Db.User userForLogin(ApiServer s, String phone, String inviteCode) throws ApiException {
        Db.User u = s.db().userByPhone(phone);
        if (u == null) {
            u = s.db().register(phone, inviteCode);
        }
        if (u.status == 4) {
            throw new ApiException("账户已被冻结");
        }
        return u;
    }

    private static Object passwordLogin(ApiServer s, Req req) throws ApiException {
        String phone = req.param("mobile");
        String password = Util.required(req, "password", "请输入密码");
        Db.User u = s.db().userByPhone(phone);
        if (u == null) {
            throw new ApiException("该手机号未注册");
        }
        if (u.loginPwdMd5 == null) {
            throw new ApiException("未设置登录密码，请使用验证码登录");
        }
        if (!u.loginPwdMd5.equalsIgnoreCase(password)) {
            throw new ApiException("密码错误");
        }
        if (u.status == 4) {
            throw new ApiException("账户已被冻结");
        }
        return loginAnswer(s, u);
    }

    // ---------------------------------------------------------------- login password

    /** 忘记密码：验证短信验证码，通过后允许重设密码 */
    private static Object checkSmsCode(ApiServer s, Req req) throws ApiException {
        String phone = req.param("mobile");
        if (!Util.isMobile(phone)) {
            throw new ApiException("手机号格式错误");
        }
        if (s.db().userByPhone(phone) == null) {
            throw new ApiException("该手机号未注册");
        }
        String code = Util.required(req, "smscode", "请输入验证码");
        if (!s.db().checkSms(phone, code)) {
            throw new ApiException("验证码错误或已失效");
        }
        state(s).resetGranted.put(phone, System.currentTimeMillis());
        state(s).resetCodes.put(phone, code);
        return true;
    }

    /** 重设密码：短信验证之后，或该用户还没有登录密码时（首次设置） */
    private static Object resetPassword(ApiServer s, Req req) throws ApiException {
        String phone = req.param("mobile");
        Db.User u = s.db().userByPhone(phone);
        if (u == null) {
            throw new ApiException("该手机号未注册");
        }
        String password = Util.required(req, "password", "请输入密码");
        Long granted = state(s).resetGranted.remove(phone);
        String code = state(s).resetCodes.remove(phone);
        boolean verified = granted != null && System.currentTimeMillis() - granted < GRANT_MS
                && code.equals(req.param("smscode"));
        if (!verified && u.loginPwdMd5 != null) {
            throw new ApiException("请先验证短信验证码");
        }
        u.loginPwdMd5 = password.toLowerCase();
        return null;
    }

    private static Object checkLoginPwd(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String old = Util.required(req, "oldPassword", "请输入原密码");
        if (u.loginPwdMd5 == null) {
            throw new ApiException("未设置登录密码");
        }
        if (!u.loginPwdMd5.equalsIgnoreCase(old)) {
            throw new ApiException("原密码错误");
        }
        state(s).modifyGranted.put(u.id, System.currentTimeMillis());
        return true;
    }

    private static Object modifyPassword(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String password = Util.required(req, "password", "请输入新密码");
        Long granted = state(s).modifyGranted.remove(u.id);
        if (granted == null || System.currentTimeMillis() - granted >= GRANT_MS) {
            throw new ApiException("请先验证原密码");
        }
        u.loginPwdMd5 = password.toLowerCase();
        return null;
    }

    // ---------------------------------------------------------------- pay password

    private static Object checkPayPwd(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        if (u.payPwd == null) {
            throw new ApiException(PAY_PWD_NOT_SET);
        }
        String pwd = Util.required(req, "payPassword", "请输入支付密码");
        if (!u.payPwd.equalsIgnoreCase(pwd)) {
            throw new ApiException("支付密码错误");
        }
        state(s).payGranted.put(u.id, System.currentTimeMillis());
        return true;
    }

    /** 支付密码刚验证过（用掉这次验证）；提现前调用 */
    static boolean consumePayCheck(ApiServer s, long userId) {
        Long granted = state(s).payGranted.remove(userId);
        return granted != null && System.currentTimeMillis() - granted < GRANT_MS;
    }

    private static Object setPayPwd(Req req) throws ApiException {
        Db.User u = req.user();
        if (u.payPwd != null) {
            throw new ApiException("交易密码已设置");
        }
        String pwd = Util.required(req, "payPassword", "请输入支付密码");
        String confirm = req.param("confirmPassword");
        if (confirm != null && !confirm.equalsIgnoreCase(pwd)) {
            throw new ApiException("两次输入密码不一致");
        }
        u.payPwd = pwd.toLowerCase();
        return null;
    }

    private static Object modifyPayPwd(Req req) throws ApiException {
        Db.User u = req.user();
        if (u.payPwd == null) {
            throw new ApiException(PAY_PWD_NOT_SET);
        }
        String old = Util.required(req, "oldPayPassword", "请输入原支付密码");
        String pwd = Util.required(req, "newPayPassword", "请输入新支付密码");
        String confirm = req.param("confirmNewPassword");
        if (!u.payPwd.equalsIgnoreCase(old)) {
            throw new ApiException("原支付密码错误");
        }
        if (confirm != null && !confirm.equalsIgnoreCase(pwd)) {
            throw new ApiException("两次输入密码不一致");
        }
        u.payPwd = pwd.toLowerCase();
        return null;
    }

    // ---------------------------------------------------------------- phone number

    /** 更换手机号：新号码的验证码；之后该用户的 token 全部失效，需重新登录 */
    private static Object changeMobile(ApiServer s, Req req) throws ApiException {
        Db.User u = req.user();
        String phone = req.param("mobile");
        if (!Util.isMobile(phone)) {
            throw new ApiException("手机号格式错误");
        }
        if (phone.equals(u.phone)) {
            throw new ApiException("新手机号与当前手机号相同");
        }
        if (s.db().userByPhone(phone) != null) {
            throw new ApiException("该手机号已被注册");
        }
        if (!s.db().checkSms(phone, Util.required(req, "code", "请输入验证码"))) {
            throw new ApiException("验证码错误或已失效");
        }
        s.db().byPhone.remove(u.phone);
        u.phone = phone;
        s.db().byPhone.put(phone, u);
        s.db().expireTokensOf(u);
        return null;
    }
}
