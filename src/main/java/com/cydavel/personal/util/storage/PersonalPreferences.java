package com.cydavel.personal.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息与设置
 */
public class PersonalPreferences {
    private static final String FILE_NAME = "personal_preferences";
    private static final String TOKEN = "token";
    private static final String USER_ID = "userId";
    private static final String USER_PHONE = "userPhone";
    private static final String USER_NAME = "userName";
    private static final String NIKE_NAME = "nikeName";
    private static final String HEAD_IMAGE = "headImage";
    private static final String AUDIT = "audit";
    private static final String SHOP_ID = "shopId";
    private static final String SHOP_NAME = "shopName";
    private static final String INVIT_CODE = "invitCode";
    private static final String RECOMMEND = "recommend";
    private static final String IS_FIRST_START = "isFirstStart";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        return preferences.getString(key, "");
    }

    private static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getToken() {
        return getString(TOKEN);
    }

    public static void setToken(String token) {
        putString(TOKEN, token);
    }

    public static String getUserID() {
        return getString(USER_ID);
    }

    public static void setUserID(String userId) {
        putString(USER_ID, userId);
    }

    public static String getUserPhone() {
        return getString(USER_PHONE);
    }

    public static void setUserPhone(String phone) {
        putString(USER_PHONE, phone);
    }

    public static String getUserName() {
        return getString(USER_NAME);
    }

    public static void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public static String getNikeName() {
        return getString(NIKE_NAME);
    }

    public static void setNikeName(String nikeName) {
        putString(NIKE_NAME, nikeName);
    }

    public static String getHeadImage() {
        return getString(HEAD_IMAGE);
    }

    public static void setHeadImage(String headImage) {
        putString(HEAD_IMAGE, headImage);
    }

    /**
     * 实名认证状态，未保存时为 0
     */
    public static int getAudit() {
        return preferences.getInt(AUDIT, 0);
    }

    public static void setAudit(Integer audit) {
        preferences.edit().putInt(AUDIT, audit == null ? 0 : audit).apply();
    }

    public static String getShopID() {
        return getString(SHOP_ID);
    }

    public static void setShopID(String shopId) {
        putString(SHOP_ID, shopId);
    }

    public static String getShopName() {
        return getString(SHOP_NAME);
    }

    public static void setShopName(String shopName) {
        putString(SHOP_NAME, shopName);
    }

    public static String getInvitCode() {
        return getString(INVIT_CODE);
    }

    public static void setInvitCode(String invitCode) {
        putString(INVIT_CODE, invitCode);
    }

    /**
     * 推荐人的邀请码
     */
    public static String getRecommend() {
        return getString(RECOMMEND);
    }

    public static void setRecommend(String recommend) {
        putString(RECOMMEND, recommend);
    }

    public static boolean getIsFirstStart() {
        return preferences.getBoolean(IS_FIRST_START, true);
    }

    public static void setIsFirstStart(boolean isFirstStart) {
        preferences.edit().putBoolean(IS_FIRST_START, isFirstStart).apply();
    }

    /**
     * 退出登录：清除用户数据，保留首次启动标记
     */
    public static void removeData() {
        boolean isFirstStart = getIsFirstStart();
        preferences.edit().clear().putBoolean(IS_FIRST_START, isFirstStart).apply();
    }
}
