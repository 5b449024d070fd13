/*
 * Stand-in for the carrier one-tap login SDK's PhoneNumberAuthHelper.
 * The environment is available when the system property onekey.phone holds an 11-digit mobile
 * number (the number of this device's SIM). getLoginToken then shows a plain auth page (a dialog:
 * the masked number, the login button, the custom layouts added with addAuthRegisterXmlConfig,
 * whose delegates get onViewCreated) and answers onTokenSuccess {"code":"600001"} (page shown);
 * a tap on the login button answers onTokenSuccess {"code":"600000", "token":"onekey:" +
 * Base64(UTF-8 number)}; the API stand-in turns that token back into the number. quitLoginPage
 * closes the page. When the environment is unavailable it answers onTokenFailed with code
 * "600024"; when no SDK key was set, with "600017".
 */
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneNumberAuthHelper {
    private static final String CODE_SUCCESS = "600000";
    private static final String CODE_PAGE_SHOWN = "600001";
    private static final String CODE_SDK_INFO_INVALID = "600017";
    private static final String CODE_ENV_UNAVAILABLE = "600024";
    private static final String TOKEN_PREFIX = "onekey:";

    private static final List<String> CMCC = Arrays.asList("134", "135", "136", "137", "138", "139", "147", "150", "151",
            "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198");
    private static final List<String> CUCC = Arrays.asList("130", "131", "132", "145", "155", "156", "166", "175", "176",
            "185", "186", "196");
    private static final List<String> CTCC = Arrays.asList("133", "149", "153", "173", "177", "180", "181", "189", "190",
            "191", "193", "199");

    private TokenResultListener tokenListener;
    private String sdkInfo;
    private boolean loggerEnable;
    private AuthUIControlClickListener uiClickListener;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private AuthUIConfig uiConfig;
    private boolean pageShown;
    private Dialog page;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        this.sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    public void setLoggerEnable(boolean enable) {
        this.loggerEnable = enable;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    /** True when one-tap login can work: onekey.phone holds a mobile number. */
    public boolean checkEnvAvailable() {
        return phone() != null;
    }

    /** Pre-fetches the number: answers with the number's carrier, or fails when unavailable. */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final String phone = phone();
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (phone != null) {
                    listener.onTokenSuccess(vendor(phone));
                } else {
                    listener.onTokenFailed("", ret(CODE_ENV_UNAVAILABLE, "one-tap login unavailable", null));
                }
            }
        });
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** No view configs can be added to the stand-in; nothing to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        if (config != null) {
            xmlConfigs.add(config);
        }
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    /** "Shows the auth page" and, the user agreeing, answers the login token (see the top). */
    public void getLoginToken(Context context, int timeout) {
        final String phone = phone();
        if (sdkInfo == null || sdkInfo.length() == 0) {
            fail(ret(CODE_SDK_INFO_INVALID, "auth SDK info not set", null));
            return;
        }
        if (phone == null) {
            fail(ret(CODE_ENV_UNAVAILABLE, "one-tap login unavailable", null));
            return;
        }
        pageShown = true;
        showPage(context, phone);
        post(new Runnable() {
            @Override
            public void run() {
                if (tokenListener != null) {
                    tokenListener.onTokenSuccess(ret(CODE_PAGE_SHOWN, "auth page shown", null));
                }
            }
        });
    }

    /** The auth page: masked number, login button, then the custom layouts. */
    private void showPage(Context context, final String phone) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(context);
        number.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        content.addView(number);
        TextView login = new TextView(context);
        Object text = uiConfig == null ? null : uiConfig.value("logBtnText");
        login.setText(text == null ? "一键登录" : String.valueOf(text));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageShown && tokenListener != null) {
                    String token = TOKEN_PREFIX + Base64.encodeToString(phone.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    tokenListener.onTokenSuccess(ret(CODE_SUCCESS, "token fetched", token));
                }
            }
        });
        content.addView(login);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View custom = LayoutInflater.from(context).inflate(config.layoutId(), content, false);
            content.addView(custom);
            if (config.delegate() != null) {
                config.delegate().setRootView(custom);
                config.delegate().onViewCreated(custom);
            }
        }
        page = new Dialog(context);
        page.setContentView(content);
        page.show();
    }

    public void quitLoginPage() {
        pageShown = false;
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private void fail(final String ret) {
        post(new Runnable() {
            @Override
            public void run() {
                if (tokenListener != null) {
                    tokenListener.onTokenFailed(ret);
                }
            }
        });
    }

    private static String phone() {
        String phone = System.getProperty("onekey.phone");
        return phone != null && phone.matches("1\\d{10}") ? phone : null;
    }

    private static String vendor(String phone) {
        String prefix = phone.substring(0, 3);
        if (CMCC.contains(prefix)) {
            return "CMCC";
        }
        if (CUCC.contains(prefix)) {
            return "CUCC";
        }
        return CTCC.contains(prefix) ? "CTCC" : "UNKNOWN";
    }

    private static String ret(String code, String msg, String token) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", msg);
        if (token != null) {
            json.put("token", token);
        }
        return json.toJSONString();
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
