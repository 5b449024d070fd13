/*
 * Wraps each server operation in one static call that returns nothing. A public method builds the
 * endpoint URL by joining POST_URL, a module prefix and a suffix. It packs its arguments into
 * RequestParams or takes a ready-made JSON string, then hands off to one of five private helpers.
 * Each helper builds the request through CommonRequest and sends it with
 * CommonOkHttpClient.sendRequest, wrapping the caller's listener in a DisposeDataHandle inside a
 * CommonJsonCallback, so any outcome reaches the caller only through that listener. The class
 * holds no mutable state: login-stage calls send a null token, and the rest read
 * PersonalPreferences.getToken() at the moment of the call.
 */
package com.cydavel.personal.net;

import com.cydavel.core.http.CommonOkHttpClient;
import com.cydavel.core.http.listener.DisposeDataHandle;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.CommonRequest;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.http.response.CommonJsonCallback;
import com.cydavel.personal.util.storage.PersonalPreferences;

import java.util.List;
import java.util.Map;

/**
 * 相关服务器接口
 */
public class RequestCenter {
    /**
     * 根据外部需求封装Http请求，有需要添加
     */

    //项目应用的Ip头部
    private static final String POST_URL = "https://api.shipper.example";
    //项目应用公共接口头部
    private static final String COMMON_URL = "/v4/common/";//公共
    //项目应用登录接口版本头部
    private static final String LOGIN_URL = "/v4/login/";//登录
    /**
     * Each module prefix begins and ends with a slash, so joining POST_URL, a prefix and a bare
     * suffix gives a complete path. For example, POST_URL + CONSIGNOR_URL + "info" yields POST_URL
     * followed by "/v4/consignor/info".
     */
    private static final String CONSIGNOR_URL = "/v4/consignor/";  //货主
    /**
     * Most shop endpoints use this prefix plus a suffix. getStoreInfo instead writes "/v4/shop"
     * literally, with no trailing slash, so it reaches the module root rather than any SHOP_URL +
     * suffix path.
     */
    private static final String SHOP_URL = "/v4/shop/"; //店铺
    private static final String ACCOUNT_URL = "/v4/account/";//账户
    private static final String COUPON_URL = "/v4/coupon/"; //优惠券
    /**
     * The line prefix serves the order flow (car types, goods, time slots, placing, applicants,
     * confirm, pay). The city and express equivalents have no constant and write "/v4/city/" and
     * "/v4/express/" inline.
     */
    private static final String LINE_URL = "/v4/line/"; //干线
    private static final String ORDER_URL = "/v4/order/"; //订单



    /**
     * post请求服务器
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param listener 成功失败回调
     * @param clazz    发送请求的时候需要利用JSON解析的时候需要
     */
    private static void postRequest(String url, RequestParams params, String token,
                                    DisposeDataListener listener, Class<?> clazz) {
        // The token may be null; the login-stage methods pass null here, while later methods pass
        // the stored token. Every caller in this class passes null for clazz, so none of them asks
        // DisposeDataHandle for a target class.
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostRequest(url, params, token),
                new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }

    /**
     * post请求服务器 json
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param listener 成功失败回调
     * @param clazz    发送请求的时候需要利用JSON解析的时候需要
     */
    private static void postRequestJson(String url, String params, String token,
                                        DisposeDataListener listener, Class<?> clazz) {
        // Because params is a String here, Java's overload resolution picks the creatPostRequest
        // variant that takes a String body instead of the RequestParams one. Callers must
        // therefore pass JSON they have already serialized themselves.
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostRequest(url, params, token),
                new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }

    /**
     * 上传文件
     *
     * @param url
     * @param files 文件参数
     * @param parms 添加的参数
     */
    private static void postRequestFile(String url, List<Map<String, String>> files, RequestParams parms,
                                        DisposeDataListener listener, Class<?> clazz) {

        // Unlike postRequest, this helper reads the token itself from PersonalPreferences, so
        // every multi-file upload carries whatever token is stored at call time and callers cannot
        // pass a different or null one.
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostImageRequest(url, files,
                parms, PersonalPreferences.getToken()), new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }

    /**
     * 上传文件(场景单一无参)
     *
     * @param url
     * @param filePath 文件路径
     */
    private static void postRequestFile(String url, String filePath, DisposeDataListener listener, Class<?> clazz) {

        // This is the one-file overload: it takes a single path and no extra form fields, and it
        // also reads the stored token itself. uploadFile is its only caller in this class.
        CommonOkHttpClient.sendRequest(CommonRequest.creatPostImageRequest(url,
                filePath, PersonalPreferences.getToken()), new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }


    /**
     * 发送get请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param listener 成功失败回调
     * @param clazz    发送请求的时候需要利用JSON解析的时候需要
     */
    private static void getRequest(String url, RequestParams params, String token,
                                   DisposeDataListener listener, Class<?> clazz) {
        // Note the builder is createGetRequest, spelled differently from creatPostRequest. Callers
        // that have no query arguments pass null for params, as most GET methods here do.
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(url, params, token),
                new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
    }

    //----------------------------------------------------公共接口----------------------------------------------------------
    /**
     * 请求app版本
     *
     * @param listener 成功失败回调
     */
    public static void requestCheckAppversion(DisposeDataListener listener) {

        RequestParams params = new RequestParams();
        // The platform value is fixed, so the caller supplies nothing but the listener.
        params.put("platform", "Android");
        // Sent with a null token, so the version check does not depend on any stored login.
        postRequest(POST_URL + COMMON_URL + "app/version", params, null, listener, null);

    }


    //-------------------------------------------------登录注册相关--------------------------------------------------------


    /**
     * 是或否设置密码
     * */
    public static void checkIsSetPassword(DisposeDataListener listener, String mobile) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // This is a pre-login call: it sends only the mobile number and no token.
        postRequest(POST_URL + LOGIN_URL + "password/whether", params, null, listener, null);

    }

    /**
     * 发送短信
     *
     * @param listener 成功失败回调
     */
    public static void requestsendSmsCode(DisposeDataListener listener, RequestParams params) {
        // The SMS endpoint sits under the common prefix rather than the login prefix. The caller
        // builds every field, so the key names are decided outside this class.
        postRequest(POST_URL + COMMON_URL + "sms", params, null, listener, null);

    }

    /**
     * 短信登录
     */
    public static void smsCodeLogin(DisposeDataListener listener, RequestParams params) {
        // Like the other login entries, this sends a null token and passes the caller's params
        // through unchanged.
        postRequest(POST_URL + LOGIN_URL + "mobile", params, null, listener, null);

    }

    /**
     * 本机一键号码登录
     */
    public static void oneKey(DisposeDataListener listener, RequestParams params) {
        // This uses the same login prefix and null token as smsCodeLogin; only the suffix "onekey"
        // differs.
        postRequest(POST_URL + LOGIN_URL + "onekey", params, null, listener, null);

    }

    /**
     * 密码登录
     */
    public static void passwordLogin(DisposeDataListener listener, RequestParams params) {
        // This is a password login under the login prefix, sent without a token.
        postRequest(POST_URL + LOGIN_URL + "password", params, null, listener, null);

    }

    /**
     * 检查短信
     */
    public static void checkSmsCode(DisposeDataListener listener, RequestParams params) {

        // Despite the method name, this posts to "password/checked" under the login prefix, with
        // no token, using caller-built params.
        postRequest(POST_URL + LOGIN_URL + "password/checked", params, null, listener, null);

    }

    /**
     * 重设登录密码
     *
     * @param listener 成功失败回调
     */
    public static void resetPassword(DisposeDataListener listener, RequestParams params) {
        // This reset path sends no token, unlike modifyPassword, which requires the stored token.
        // The reset can therefore run before the user is logged in.
        postRequest(POST_URL + LOGIN_URL + "password/reset", params, null, listener, null);

    }

    /**
     * 检验登录密码
     *
     * @param oldPassword 旧密码
     */
    public static void checkLoginPwd(DisposeDataListener listener, String oldPassword) {
        RequestParams params = new RequestParams();
        params.put("oldPassword", oldPassword);
        // The old password goes as the form field "oldPassword" together with the stored token.
        // Both this check and modifyPassword target the "password/modify" branch under the login
        // prefix.
        postRequest(POST_URL + LOGIN_URL + "password/modify/check", params, PersonalPreferences.getToken(), listener, null);

    }

    /**
     * 修改登录密码
     *
     * @param password 新密码
     */
    public static void modifyPassword(DisposeDataListener listener, String password) {
        RequestParams params = new RequestParams();
        params.put("password", password);
        // Only the new value is sent, under the key "password", with no old password. Any check of
        // the old password happens through a separate call such as checkLoginPwd.
        postRequest(POST_URL + LOGIN_URL + "password/modify", params, PersonalPreferences.getToken(), listener, null);

    }

    /**
     * 校验支付密码
     *
     * @param listener 成功失败回调
     */
    public static void checkPayPwd(DisposeDataListener listener, String payPassword) {

        RequestParams params = new RequestParams();
        params.put("payPassword", payPassword);

        // Pay-password endpoints live under the account prefix, not the login prefix, and all of
        // them require the stored token.
        postRequest(POST_URL + ACCOUNT_URL + "password/check", params, PersonalPreferences.getToken(), listener, null);

    }


    /**
     * 设置支付密码
     *
     * @param listener 成功失败回调
     */
    public static void setPayPwd(DisposeDataListener listener, String payPassword) {

        RequestParams params = new RequestParams();
        params.put("payPassword", payPassword);
        // The same argument is stored under both payPassword and confirmPassword, so the two
        // server fields always match. Any comparison between two values the user typed has to
        // happen before this method is called.
        params.put("confirmPassword", payPassword);
        postRequest(POST_URL + ACCOUNT_URL + "password/set", params,
                PersonalPreferences.getToken(), listener, null);

    }

    /**
     * 修改支付密码
     *
     * @param listener 成功失败回调
     */
    public static void modifyPayPwd(DisposeDataListener listener, RequestParams params) {

        // Changing the pay password uses the suffix "password/mod", distinct from "password/set".
        // The caller builds the params, so the field names are fixed outside this class.
        postRequest(POST_URL + ACCOUNT_URL + "password/mod", params,
                PersonalPreferences.getToken(), listener, null);

    }


//--------------------------------------------------货主认证相关------------------------------------------------

    /**
     * 获取用户认证信息
     *
     * @param listener 成功失败回调
     */
    public static void getUserAuditInfo(DisposeDataListener listener) {

        // This is a GET with no query parameters; only the token identifies whose data is
        // returned.
        getRequest(POST_URL + CONSIGNOR_URL + "info", null,
                PersonalPreferences.getToken(), listener, null);

    }

    /**
     * 提交认证信息
     * @param listener 成功失败回调
     * @param files
     * @param params
     * */
    public static void submitUserAuditInfo(DisposeDataListener listener, List<Map<String, String>> files, RequestParams params) {
        // The files and extra form fields go through the multi-file upload helper, which adds the
        // stored token itself, so no token argument appears here.
        postRequestFile(POST_URL + CONSIGNOR_URL + "info/save", files, params, listener, null);

    }

    /**
     * 上传头像
     * @param listener 成功失败回调
     * @param files
     * @param params
     * */
    public static void submitHeadImage(DisposeDataListener listener, List<Map<String, String>> files, RequestParams params) {
        // This is the same multi-file helper as submitUserAuditInfo; only the suffix "head/upload"
        // differs.
        postRequestFile(POST_URL + CONSIGNOR_URL + "head/upload", files, params, listener, null);
    }

    /**
     * 用户中心修改用户昵称
     * @param nickname 新昵称
     * */
    public static void changeNickName(DisposeDataListener listener, String nickname){
        RequestParams params = new RequestParams();
        params.put("nickname", nickname);
        // The nickname is the only field, sent with the stored token.
        postRequest(POST_URL + CONSIGNOR_URL + "nickname", params,
                PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 用户中心修改用户手机号
     * @param params
     * */
    public static void changeMobile(DisposeDataListener listener, RequestParams params){
        postRequest(POST_URL, params,
                PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 返回需要屏蔽的功能
     *
     * @param listener 成功失败回调
     */
    public static void getViewPermission(DisposeDataListener listener) {

        // Although it sits under the login prefix, this GET needs the stored token and sends no
        // parameters.
        getRequest(POST_URL + LOGIN_URL + "resource", null,
                PersonalPreferences.getToken(), listener, null);

    }

//------------------------------------------------店铺相关---------------------------------------------

    /**
     * 获取店铺信息
     *
     * @param listener 成功失败回调
     */

    public static void getStoreInfo(DisposeDataListener listener) {
        getRequest(POST_URL + "/v4/shop", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取新店铺信息
     *
     * @param listener 成功失败回调
     */

    public static void newStoreInfo(DisposeDataListener listener) {
        // The "upgrade/" paths under SHOP_URL form a parallel set beside the older shop paths. For
        // example, createStore posts to "create" while newCreateStore posts to "upgrade/create",
        // and editStoreName uses "mod" while editStoreInfo uses "upgrade/mod".
        getRequest(POST_URL + SHOP_URL + "upgrade/shop", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 创建店铺
     *
     * @param listener 成功失败回调
     * @param storeName
     */
    public static void createStore(DisposeDataListener listener, String storeName) {
        RequestParams params = new RequestParams();
        params.put("storeName", storeName);
        // Only the store name is sent; newCreateStore instead accepts a full caller-built params
        // object.
        postRequest(POST_URL + SHOP_URL + "create", params, PersonalPreferences.getToken(), listener, null);
    }
    /**
     * 新创建店铺
     *
     * @param listener 成功失败回调
     */
    public static void newCreateStore(DisposeDataListener listener,RequestParams params) {
        // This is the upgrade counterpart of createStore and takes every field from the caller.
        postRequest(POST_URL + SHOP_URL + "upgrade/create", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 修改店铺名
     *
     * @param listener 成功失败回调
     */
    public static void editStoreName(DisposeDataListener listener, RequestParams params) {
        // This posts to the older "mod" suffix; editStoreInfo below targets "upgrade/mod".
        postRequest(POST_URL + SHOP_URL + "mod", params, PersonalPreferences.getToken(), listener, null);
    }
    /**
     * 修改店铺信息
     *
     * @param listener 成功失败回调
     */
    public static void editStoreInfo(DisposeDataListener listener, RequestParams params) {
        postRequest(POST_URL + SHOP_URL + "upgrade/mod", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取全部项目
     *
     * @param listener 成功失败回调
     * @param shopId
     */
    public static void getAllProject(DisposeDataListener listener, String shopId) {
        RequestParams params = new RequestParams();
        params.put("shopId", shopId);
        // shopId travels as a GET parameter here, while most other shop queries either send no
        // parameters or use POST.
        getRequest(POST_URL + SHOP_URL + "projects", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获得主营项目
     *
     * @param listener 成功失败回调
     */
    public static void getMainProject(DisposeDataListener listener) {
        // This GET has no parameters and reads the main projects from the upgrade branch.
        getRequest(POST_URL + SHOP_URL + "upgrade/project/view", null, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 获得零担
     *
     * @param listener 成功失败回调
     */
    public static void getLclProject(DisposeDataListener listener) {
        // This is the less-than-truckload counterpart of getMainProject, using
        // "upgrade/delivery/view".
        getRequest(POST_URL + SHOP_URL + "upgrade/delivery/view", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获得车款
     *
     * @param listener 成功失败回调
     */
    public static void getCarType(DisposeDataListener listener) {
        // This uses the shop's own "cartype" suffix, distinct from the line, city and express
        // car-type endpoints further down.
        getRequest(POST_URL + SHOP_URL + "cartype", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 添加服务项目
     *
     * @param listener 成功失败回调
     * @param json     项目内容
     */
    public static void saveProject(DisposeDataListener listener, String json) {
        // The json string is posted as the raw request body through postRequestJson, so it must
        // already be serialized. This is the older project endpoint; newSaveProject posts form
        // fields to "upgrade/project/add".
        postRequestJson(POST_URL + SHOP_URL + "project/add", json, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 新添加主营服务项目
     *
     * @param listener 成功失败回调
     * @param params   项目内容
     */
    public static void newSaveProject(DisposeDataListener listener, RequestParams params) {
        // This is the form-field counterpart of saveProject on the upgrade branch.
        postRequest(POST_URL + SHOP_URL + "upgrade/project/add", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 添加零担服务项目
     *
     * @param listener 成功失败回调
     * @param params   项目内容
     */
    public static void saveLcl(DisposeDataListener listener, RequestParams params) {
        // The upgrade branch keeps delivery (less-than-truckload) projects separate from main
        // projects, each with its own add, mod and view suffixes.
        postRequest(POST_URL + SHOP_URL + "upgrade/delivery/add", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 修改零担项目
     *
     * @param listener 成功失败回调
     * @param params   项目内容
     */
    public static void editLcl(DisposeDataListener listener, RequestParams params) {
        // This modifies through "upgrade/delivery/mod" with caller-built params.
        postRequest(POST_URL + SHOP_URL + "upgrade/delivery/mod", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 修改服务项目
     *
     * @param listener 成功失败回调
     * @param json     项目内容
     */
    public static void editProject(DisposeDataListener listener, String json) {
        // This sends a JSON body like saveProject and targets the older "project/mod".
        postRequestJson(POST_URL + SHOP_URL + "project/mod", json, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 修改主营服务项目
     *
     * @param listener 成功失败回调
     * @param params   项目内容
     */
    public static void newEditMainProject(DisposeDataListener listener, RequestParams params) {
        // This is the upgrade-branch modification, sent as form fields rather than JSON.
        postRequest(POST_URL + SHOP_URL + "upgrade/project/mod", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 删除服务项目
     *
     * @param listener  成功失败回调
     * @param projectId 项目ID
     */
    public static void delProject(DisposeDataListener listener, String projectId) {
        RequestParams params = new RequestParams();
        params.put("projectId", projectId);
        // This deletes through the older "project/del". newDelProject sends the same single field
        // to "upgrade/project/del".
        postRequest(POST_URL + SHOP_URL + "project/del", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 删除项目
     *
     * @param listener  成功失败回调
     * @param projectId 项目ID
     */
    public static void newDelProject(DisposeDataListener listener, String projectId) {
        RequestParams params = new RequestParams();
        params.put("projectId", projectId);
        // This sends the same projectId field as delProject but on the upgrade branch.
        postRequest(POST_URL + SHOP_URL + "upgrade/project/del", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 获得官方补偿比例
     *
     * @param listener 成功失败回调
     */
    public static void marginRule(DisposeDataListener listener) {
        // The deposit endpoints share the "deposit/" suffix family: rule, coupon list, pay, pay
        // view and refund.
        getRequest(POST_URL + SHOP_URL + "deposit/rule", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取可用的补偿金抵扣券列表
     *
     * @param listener 成功失败回调
     */
    public static void marginCoupon(DisposeDataListener listener) {
        // This GET sends no parameters; the token alone selects the account whose coupons are
        // listed.
        getRequest(POST_URL + SHOP_URL + "deposit/coupon/list", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 支付补偿金
     *
     * @param listener 成功失败回调
     */
    public static void payMargin(DisposeDataListener listener, RequestParams params) {
        // The payment fields come entirely from the caller.
        postRequest(POST_URL + SHOP_URL + "deposit/pay", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取已缴纳的保证金详情
     *
     * @param listener 成功失败回调
     */
    public static void marginInfo(DisposeDataListener listener) {
        // This reads the paid deposit details as a GET with no parameters.
        getRequest(POST_URL + SHOP_URL + "deposit/pay/view", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 申请撤销保证金
     *
     * @param listener 成功失败回调
     */
    public static void backMargin(DisposeDataListener listener, String cardId) {
        RequestParams params = new RequestParams();
        params.put("cardId", cardId);
        // The refund request identifies its target only by cardId. The same key is also used by
        // applyExtract and delBankCard.
        postRequest(POST_URL + SHOP_URL + "deposit/refund", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 上传门面照
     *
     * @param listener 成功失败回调
     */
    public static void storeDecor(DisposeDataListener listener, List<Map<String, String>> files, RequestParams params) {
        // The storefront photo upload uses the multi-file helper and its built-in token.
        postRequestFile(POST_URL + SHOP_URL + "upload", files, params, listener, null);
    }


    /**
     * 获得店铺内订单
     *
     * @param listener 成功失败回调
     */
    public static void shopOrder(DisposeDataListener listener, String page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        // The page number is passed as a string, for example "1" for the first page, and goes by
        // POST even though it only reads data.
        postRequest(POST_URL + SHOP_URL + "orders", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 获得店铺内流水
     *
     * @param listener 成功失败回调
     */
    public static void shopMoney(DisposeDataListener listener, String searchType) {
        RequestParams params = new RequestParams();
        params.put("searchType", searchType);
        // searchType is forwarded unchanged; its allowed values are defined by the server, not
        // here.
        postRequest(POST_URL + SHOP_URL + "revenue/statistics", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获得用户钱包
     *
     * @param listener 成功失败回调
     */
    public static void getBalance(DisposeDataListener listener) {
        // This reads the wallet balance under the account prefix with no parameters.
        getRequest(POST_URL + ACCOUNT_URL + "balance", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获得提现记录
     *
     * @param listener 成功失败回调
     * @param page     页数
     */
    public static void extractDetail(DisposeDataListener listener, String page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        // The type field is always sent as an empty string; callers of this method cannot set it.
        params.put("type", "");
        postRequest(POST_URL + ACCOUNT_URL + "balance/withdrawal/list", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 申请提现
     *
     * @param listener 成功失败回调
     */
    public static void applyExtract(DisposeDataListener listener, String cardId, String withdrawAmount) {
        RequestParams params = new RequestParams();
        params.put("cardId", cardId);
        params.put("withdrawAmount", withdrawAmount);
        // Both values pass through as the caller's strings; the amount is neither parsed nor
        // range-checked in this class.
        postRequest(POST_URL + ACCOUNT_URL + "balance/withdrawal", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取日报
     *
     * @param listener 成功失败回调
     */
    public static void todayReport(DisposeDataListener listener, String searchTime) {
        RequestParams params = new RequestParams();
        params.put("searchTime", searchTime);
        // The daily report is requested by searchTime alone, in whatever format the caller
        // supplies.
        postRequest(POST_URL + ACCOUNT_URL + "today/daily", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取月报
     *
     * @param listener 成功失败回调
     */
    public static void monthReport(DisposeDataListener listener, String searchTime) {
        RequestParams params = new RequestParams();
        params.put("searchTime", searchTime);
        // The monthly report uses the same searchTime key as todayReport but a different suffix.
        postRequest(POST_URL + ACCOUNT_URL + "monthly/daily/search", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取我的服务券
     *
     * @param listener 成功失败回调
     */
    public static void getCoupon(DisposeDataListener listener,String page, String couponState) {
        RequestParams params = new RequestParams();
        params.put("couponState",couponState);
        params.put("page", page);
        // Paging and state filtering travel together in one form body under the coupon prefix.
        postRequest(POST_URL + COUPON_URL + "page", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 获取转赠列表
     *
     * @param listener 成功失败回调
     */
    public static void getGiveCoupon(DisposeDataListener listener) {
        // This is a GET with no parameters that lists coupons available to give away.
        getRequest(POST_URL + COUPON_URL + "give/list", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 转赠服务券
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void giveCoupon(DisposeDataListener listener, RequestParams params) {
        // The recipient and coupon fields are built by the caller.
        postRequest(POST_URL + COUPON_URL + "give", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取已绑定的银行卡列表
     *
     * @param listener 成功失败回调
     */
    public static void bankList(DisposeDataListener listener) {
        // This lists the user's bound cards; banks() below lists the banks that can be bound.
        getRequest(POST_URL + ACCOUNT_URL + "bank/list", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取支持的银行列表
     *
     * @param listener 成功失败回调
     */
    public static void banks(DisposeDataListener listener) {
        getRequest(POST_URL + ACCOUNT_URL + "banks", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 绑定银行卡
     *
     * @param listener 成功失败回调
     */
    public static void bindBankCard(DisposeDataListener listener, RequestParams params) {
        // The binding fields are all supplied by the caller.
        postRequest(POST_URL + ACCOUNT_URL + "bank/bind", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 删除银行卡
     *
     * @param listener 成功失败回调
     */
    public static void delBankCard(DisposeDataListener listener, String cardId) {
        RequestParams params = new RequestParams();
        params.put("cardId", cardId);
        // The card is removed by cardId only.
        postRequest(POST_URL + ACCOUNT_URL + "bank/del", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取干线下单车型
     *
     * @param listener 成功失败回调
     */
    public static void getMainUseCarType(DisposeDataListener listener) {
        // There are three car-type lookups: the line one uses LINE_URL, while the city and express
        // ones below write their paths inline.
        getRequest(POST_URL + LINE_URL + "cartype", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取同城下单车型
     *
     * @param listener 成功失败回调
     */
    public static void getCityCarType(DisposeDataListener listener) {
        getRequest(POST_URL + "/v4/city/cartype", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取快递下单车型
     *
     * @param listener 成功失败回调
     */
    public static void getExpressCarType(DisposeDataListener listener) {
        getRequest(POST_URL + "/v4/express/cartype", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取常见货物列表
     *
     * @param listener 成功失败回调
     */
    public static void getGoodsType(DisposeDataListener listener) {
        // The goods list sits under the line prefix and is a GET with no parameters.
        getRequest(POST_URL + LINE_URL + "goods", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取干线用车时间列表
     *
     * @param listener 成功失败回调
     */
    public static void getUseCarTime(DisposeDataListener listener) {
        // This returns the line-order time slots; the city and express equivalents use their own
        // inline paths.
        getRequest(POST_URL + LINE_URL + "time", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取可供选择的同城用车时间
     *
     * @param listener 成功失败回调
     */
    public static void getCityUseCarTime(DisposeDataListener listener) {
        getRequest(POST_URL + "/v4/city/time", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取可供选择的快递用车时间
     *
     * @param listener 成功失败回调
     */
    public static void getExpressUseCarTime(DisposeDataListener listener) {
        getRequest(POST_URL + "/v4/express/time", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取同城下单费用
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void cityCost(DisposeDataListener listener, RequestParams params) {
        // The city cost is computed server-side from caller-built params. expressCost mirrors it
        // for express.
        postRequest(POST_URL + "/v4/city/cost", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取快递下单费用
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void expressCost(DisposeDataListener listener, RequestParams params) {
        postRequest(POST_URL + "/v4/express/cost", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 上传图片
     *
     * @param listener 成功失败回调
     * @param filePath
     */
    public static void uploadFile(DisposeDataListener listener, String filePath) {
        // Here the one-path upload helper is used: a single file, no extra fields, and the stored
        // token.
        postRequestFile(POST_URL + COMMON_URL + "upload", filePath, listener, null);
    }

    /**
     * 干线下单
     *
     * @param listener 成功失败回调
     * @param json     请求参数集合
     */
    public static void placeOerderLine(DisposeDataListener listener, String json) {
        // The whole order is a pre-serialized JSON body. The city and express variants differ only
        // in their inline path.
        postRequestJson(POST_URL + LINE_URL + "place", json, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 同城下单
     *
     * @param listener 成功失败回调
     * @param json     请求参数集合
     */
    public static void placeOerderCity(DisposeDataListener listener, String json) {
        postRequestJson(POST_URL + "/v4/city/place", json, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 快递下单
     *
     * @param listener 成功失败回调
     * @param json     请求参数集合
     */
    public static void placeOerderExpress(DisposeDataListener listener, String json) {
        postRequestJson(POST_URL + "/v4/express/place", json, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取订单列表
     *
     * @param listener 成功失败回调
     * @param category 订单类型
     * @param type     订单分类
     */
    public static void getOrderList(DisposeDataListener listener, String category, String type) {
        // category is appended to the path and type to the query string, with no body params. For
        // example, category "1" and type "2" give POST_URL + "/v4/order/list/1?type=2".
        postRequest(POST_URL + ORDER_URL + "list/" + category + "?type=" + type, null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取订单详情
     *
     * @param listener  成功失败回调
     * @param orderCode 订单号
     */
    public static void getOrderDetails(DisposeDataListener listener, String orderCode) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // This queries details by orderCode as a form field, whereas getApplyList puts orderCode
        // in the URL.
        postRequest(POST_URL + ORDER_URL + "details", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取报名列表
     *
     * @param listener  成功失败回调
     * @param orderCode 订单号
     */
    public static void getApplyList(DisposeDataListener listener, String orderCode) {
        // orderCode is concatenated into the query string under the line prefix, and the body
        // params are null.
        postRequest(POST_URL + LINE_URL + "driver/apply?orderCode=" + orderCode, null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 选择报名车
     *
     * @param listener 成功失败回调
     * @param json     车信息集合
     */
    public static void selectDriver(DisposeDataListener listener, String json) {
        // The chosen driver data arrives as a pre-serialized JSON string.
        postRequestJson(POST_URL + LINE_URL + "driver/checked", json, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 取消订单
     *
     * @param listener  成功失败回调
     * @param orderCode 订单号
     */
    public static void cancelOrder(DisposeDataListener listener, String orderCode) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // The cancellation reason is always sent as an empty string, so callers cannot provide
        // one.
        params.put("reason", "");
        postRequest(POST_URL + ORDER_URL + "cancel", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 确认订单
     *
     * @param listener  成功失败回调
     * @param orderCode 订单号
     */
    public static void confirmOrder(DisposeDataListener listener, String orderCode) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // Confirmation goes under the line prefix, while cancel and state use the order prefix.
        postRequest(POST_URL + LINE_URL + "confirm", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 支付订单
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void payOrder(DisposeDataListener listener, RequestParams params) {
        // The payment fields come from the caller and are posted under the line prefix.
        postRequest(POST_URL + LINE_URL + "pay", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 查看订单状态
     *
     * @param listener  成功失败回调
     * @param orderCode 订单号
     */
    public static void orderState(DisposeDataListener listener, String orderCode) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // This is a state lookup by orderCode, sent as POST with a single form field.
        postRequest(POST_URL + ORDER_URL + "state", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取粉丝数
     *
     * @param listener 成功失败回调
     */
    public static void getFans(DisposeDataListener listener) {
        // The fan endpoints share the "fan/" suffix family under SHOP_URL, except fansList, which
        // uses "fans".
        getRequest(POST_URL + SHOP_URL + "fan/sum", null, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取粉丝列表
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void fansList(DisposeDataListener listener, RequestParams params) {
        postRequest(POST_URL + SHOP_URL + "fans", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 系统推荐
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void systemRecomend(DisposeDataListener listener, RequestParams params) {
        // The recommendation query takes caller-built params, such as paging.
        postRequest(POST_URL + SHOP_URL + "fan/recommend", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 发送邀请
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void inviteDriver(DisposeDataListener listener, RequestParams params) {
        // This sends a single invitation; inviteDriver2 posts to "fan/invite/batch" for several
        // drivers in one request.
        postRequest(POST_URL + SHOP_URL + "fan/invite", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 批量发送邀请
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void inviteDriver2(DisposeDataListener listener, RequestParams params) {
        postRequest(POST_URL + SHOP_URL + "fan/invite/batch", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 直接添加
     *
     * @param listener 成功失败回调
     * @param params
     */
    public static void addDriver(DisposeDataListener listener, RequestParams params) {
        // This adds a driver directly to the fan list, with fields chosen by the caller.
        postRequest(POST_URL + SHOP_URL + "fan/add", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 搜索司机
     *
     * @param listener   成功失败回调
     * @param searchName 搜索名
     */
    public static void search(DisposeDataListener listener, String searchName) {
        RequestParams params = new RequestParams();
        params.put("searchName", searchName);
        // The search term is the only field, posted to "index/search".
        postRequest(POST_URL + SHOP_URL + "index/search", params, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 获取司机信息
     *
     * @param listener 成功失败回调
     * @param driverId 司机ID
     */
    public static void driverInfo(DisposeDataListener listener, String driverId) {
        RequestParams params = new RequestParams();
        params.put("driverId", driverId);
        // This fetches the driver's profile; driverOrder below pages through the same driver's
        // orders.
        postRequest(POST_URL + SHOP_URL + "fan/news/view", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取司机订单
     *
     * @param listener 成功失败回调
     * @param driverId 司机ID
     * @param page     页数
     */
    public static void driverOrder(DisposeDataListener listener, String driverId, String page) {
        RequestParams params = new RequestParams();
        params.put("driverId", driverId);
        params.put("page", page);
        // driverId and page together select one page of that driver's orders.
        postRequest(POST_URL + SHOP_URL + "fan/news/view/page", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 获取店铺分享信息
     * @param listener
     */
    public static void getStoreShareData(DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        // The user ID and the token are both read from PersonalPreferences at call time, so the
        // share request depends on both having been stored beforehand.
        params.put("cid", PersonalPreferences.getUserID());
        postRequest(POST_URL + SHOP_URL + "share", params, PersonalPreferences.getToken(), listener, null);
    }

    /**
     * 开通店铺-开通活动
     * @param listener
     */
    public static void openActivity(DisposeDataListener listener) {
        // This POST sends no params, so the stored token alone identifies the shop whose activity
        // is opened.
        postRequest(POST_URL + SHOP_URL + "upgrade/activity/open", null, PersonalPreferences.getToken(), listener, null);
    }


    /**
     * 等级鉴定明细
     * @param listener
     */
    public static void storeValuation(DisposeDataListener listener){
        // This is a GET with no parameters that reads the rating details under "career/list".
        getRequest(POST_URL + SHOP_URL + "career/list", null, PersonalPreferences.getToken(), listener, null);
    }

}
