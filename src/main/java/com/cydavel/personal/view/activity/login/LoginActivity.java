/*
 * Runs a one-tap phone-number login and, on success, signs the user in to the app server and the
 * IM service. onCreate shows a loader and calls init(), which sets up the auth helper, checks the
 * environment and pre-fetches the login page. If that check passes, onCreate styles the page and
 * requests a token. A good token flows through login(), loginIM() and uploadIMImage(), which ends
 * on HomeActivity. Environment, token, pre-fetch and server-request failures restart into
 * PhoneLoginActivity instead; each of these exits stops the loader first.
 */
package com.cydavel.personal.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.PhoneSystemUtil;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.HomeActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    /**
     * The helper is created in init(), and configLoginTokenPort() and getLoginToken rely on it.
     * onCreate therefore calls init() before either of them.
     */
    private PhoneNumberAuthHelper mAlicomAuthHelper;
    /**
     * This one listener is handed to getInstance and again to setAuthListener. It receives the
     * result of getLoginToken.
     */
    private TokenResultListener mTokenListener;
    /**
     * Holds the result of checkEnvAvailable. When it is false, init() has already stopped the
     * loader and redirected, so onCreate returns without configuring the page or asking for a
     * token.
     */
    private boolean checkRet;

    /**
     * The token taken from the last accepted TokenRet and passed to login().
     */
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader stays up through init(), the token request and the server login. Each path
        // that leaves this screen stops it first.
        Loader.showLoading(context, getApplication());
        init();
        // When the check fails, no UI config is applied and no token is requested from the helper.
        if (!checkRet) {
            return;
        }
        // The UI config must be in place before getLoginToken opens the auth page, or the custom
        // layout and styling are not shown.
        configLoginTokenPort();
        // Waits up to 5000 ms for a token. The result arrives in onTokenSuccess or onTokenFailed
        // of mTokenListener.
        mAlicomAuthHelper.getLoginToken(context, 5000);
    }

    private void init() {
        mTokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                // The loader and activity changes are posted through runOnUiThread, so they run on
                // the main thread whatever thread the SDK calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loader.stopLoading();
                        TokenRet tokenRet = null;
                        // If parsing throws, tokenRet stays null and the callback only stops the
                        // loader, leaving the auth page as it is.
                        try {
                            tokenRet = JSON.parseObject(ret, TokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only a parsed result whose code differs from "600001" goes on to
                        // login(). With that code, the loader is stopped and nothing else happens.
                        if (tokenRet != null && !"600001".equals(tokenRet.getCode())) {
                            token = tokenRet.getToken();
                            login(token);
                        }
                    }
                });

            }

            @Override
            public void onTokenFailed(final String ret) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loader.stopLoading();
                        // Any token failure clears the activity stack into the phone-number login
                        // screen.
                        ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, PhoneLoginActivity.class), LoginActivity.this.context);
                    }
                });

            }
        };
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenListener);
        mAlicomAuthHelper.setAuthSDKInfo(getKey());
        // Everything after this line is set up only when the check passes. Note that
        // setAuthListener above still runs before the check.
        checkRet = mAlicomAuthHelper.checkEnvAvailable();
        mAlicomAuthHelper.setAuthListener(mTokenListener);
        if (!checkRet) {
            Loader.stopLoading();
            ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, PhoneLoginActivity.class), LoginActivity.this.context);
            return;
        }
        mAlicomAuthHelper.setLoggerEnable(false);

        mAlicomAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, JSONObject jsonObj) {
                // Logs each auth-page control click with its code. A null jsonObj is logged as an
                // empty string.
                Log.e("authSDK", "OnUIControlClick:code=" + code + ", jsonObj=" + (jsonObj == null ? "" : jsonObj.toJSONString()));
            }
        });

        // Pre-fetches the login page with a 5000 ms limit. Success only stops the loader, while
        // failure redirects to phone login. onCreate calls getLoginToken right after init()
        // returns and does not wait for this result.
        mAlicomAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loader.stopLoading();
                    }
                });
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loader.stopLoading();
                        ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, PhoneLoginActivity.class), LoginActivity.this.context);
                    }
                });
            }
        });


    }

    private void configLoginTokenPort() {
        // Both registered configs are removed before adding the layout, so a repeated call does
        // not stack a second custom bottom view.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();
        //自定义控件
        mAlicomAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_login_bottom, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Of the three buttons in the custom bottom layout, only "other login"
                        // navigates, to PhoneLoginActivity. The WeChat and QQ buttons just show a
                        // toast.
                        findViewById(R.id.custom_login_other).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, PhoneLoginActivity.class), LoginActivity.this.context);
                            }
                        });
                        findViewById(R.id.custom_login_wechat).setOnClickListener(new View.OnClickListener() {//微信
                            @Override
                            public void onClick(View view) {
                                ToastUtil.showToast(LoginActivity.this.context, "微信登录");
                            }
                        });
                        findViewById(R.id.custom_login_qq).setOnClickListener(new View.OnClickListener() {//QQ
                            @Override
                            public void onClick(View view) {
                                ToastUtil.showToast(LoginActivity.this.context, "QQ登录");
                            }
                        });
                    }
                })
                .build());

        // The orientation is SCREEN_ORIENTATION_BEHIND only when SDK_INT is exactly 26; every
        // other API level gets sensor portrait.
        int screenOrientation = Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        //configAllUIProperty
        AuthUIConfig uiConfig = new AuthUIConfig.Builder()
                //状态栏
                .setStatusBarHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                //导航栏
                .setNavHidden(true)
                .setLogoImgPath("app_logo")
                .setLogoOffsetY(93)
                .setLogoHeight(80)
                .setLogoWidth(80)
                //标语
                .setSloganHidden(true)
                .setSloganTextColor(getResources().getColor(R.color.color666666))
                .setSloganTextSize(12)
                .setSloganOffsetY(188)

                //手机号
                .setNumberColor(getResources().getColor(R.color.color333333))
                .setNumberSize(24)
                .setNumFieldOffsetY(240)
                //登录按钮
                .setLogBtnText("本机一键登录")
                .setLogBtnBackgroundPath("button_background")
                .setLogBtnTextSize(16)
                .setLogBtnTextColor(getResources().getColor(R.color.colorFFFFFF))
                .setLogBtnOffsetY(291)
                //切换另一种登录方式
                .setSwitchAccHidden(true)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#FF5000"))
                .setPrivacyTextSize(10)

                .setPrivacyMargin(32)
                .setPrivacyBefore("登录即代表同意")
                .setPrivacyEnd("。")
                .setPrivacyState(false)
                .setPrivacyOffsetY_B(20)

                .setCheckboxHidden(true)
                .setLightColor(true)//协议中所有文字
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                .setScreenOrientation(screenOrientation)
                .create();
        // Elements are placed top-down by Y offset: the logo at 93 (80 tall, ending at 173), the
        // hidden slogan at 188, the number at 240 and the button at 291. The privacy text sits 20
        // from the bottom, with its checkbox hidden and its state false.
        mAlicomAuthHelper.setAuthUIConfig(uiConfig);
    }

    private void login(String token) {
        // The loader is shown again because onTokenSuccess stopped it before calling login().
        Loader.showLoading(context, getApplication());
        // Falls back to "1.0.0" when the package lookup throws, so the request always carries a
        // version.
        String appVersionName = "1.0.0";
        try {
            PackageInfo packageInfo = LoginActivity.this.getPackageManager().getPackageInfo(LoginActivity.this.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("accessToken", token);
        // Sends the stored recommend code. It is cleared only after a successful login, so it
        // keeps being sent until one succeeds.
        params.put("inviteCode", PersonalPreferences.getRecommend());
        params.put("mobileAppVersion", appVersionName);
        // Brand and model are joined with a comma, for example "brand,model".
        params.put("mobileBrandDevice", PhoneSystemUtil.getDeviceBrand() + "," + PhoneSystemUtil.getSystemModel());
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtil.getSystemVersion());
        // Sends the JPush registration ID of this install along with the login.
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));
        RequestCenter.oneKey(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The checks run in order: data, then consignorInfoDto, then token. The first
                // empty one stops the loader and shows a toast, and the user stays on the auth
                // page with nothing stored.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(LoginActivity.this.context, "登录信息null");
                    return;
                }
                if (PyUtils.isEmpty(jsonObject.getJSONObject("data").getString("consignorInfoDto"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(LoginActivity.this.context, "登录用户信息null");
                    return;
                }
                if (PyUtils.isEmpty(jsonObject.getJSONObject("data").getString("token"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(LoginActivity.this.context, "token null");
                    return;
                }

                // The token and the profile fields are saved to preferences before the IM login.
                // loginIM() reads the user ID saved here.
                PersonalPreferences.setToken(jsonObject.getJSONObject("data").getString("token"));
                PersonalPreferences.setUserName(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("idcardName"));
                PersonalPreferences.setUserPhone(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("mobile"));
                PersonalPreferences.setNikeName(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("nickname"));
                // getIntValue yields 0 when status is missing, so a missing audit status is stored
                // as 0.
                PersonalPreferences.setAudit(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getIntValue("status"));
                PersonalPreferences.setUserID(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("cid"));
                PersonalPreferences.setShopID(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("shopId"));
                PersonalPreferences.setShopName(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("shopName"));
                PersonalPreferences.setHeadImage(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("headImageUrl"));
                PersonalPreferences.setInvitCode(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("invitCode"));
                // Clears the invite code so it is not sent with later logins.
                PersonalPreferences.setRecommend("");
                // The auth page is closed while the loader keeps running. The loader is stopped at
                // the end of the IM chain.
                mAlicomAuthHelper.quitLoginPage();
                LoginActivity.this.loginIM();
            }

            @Override
            public void onFailure(OkHttpException failureEvent) {
                Loader.stopLoading();
                // The server's error message is shown before falling back to the phone-number
                // login screen.
                ToastUtil.showToast(LoginActivity.this.context, failureEvent.getEmsg().toString());
                ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, PhoneLoginActivity.class), LoginActivity.this.context);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, PhoneLoginActivity.class), LoginActivity.this.context);
            }
        }, params);
    }

    private void loginIM() {
        // The IM account ID is the stored user ID with a "c_" prefix; a user ID of "123" gives
        // "c_123".
        final String imId = "c_" + PersonalPreferences.getUserID();
        // The user signature is generated locally from the same ID and passed with it to
        // TUIKit.login.
        TUIKit.login(imId, GenerateTestUserSig.genTestUserSig(imId), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                LoginActivity.this.uploadIMImage();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // An IM login failure still opens HomeActivity, skipping the profile upload,
                // because the app login has already been stored.
                Loader.stopLoading();

                ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, HomeActivity.class), LoginActivity.this.context);
            }
        });
    }

    private void uploadIMImage() {
        HashMap<String, Object> profileMap = new HashMap<>();
        // Nickname rule: if both are empty, "未设置昵称" is used. If only one is set, it is used alone.
        // If both are set, they are joined as shop-nick, so shop "A" and nick "B" give "A-B".
        if (PyUtils.isEmpty(PersonalPreferences.getShopName()) && PyUtils.isEmpty(PersonalPreferences.getNikeName())) {
            profileMap.put("Tag_Profile_IM_Nick", "未设置昵称");// 昵称
        } else {
            String nikeName = "";
            if (!PyUtils.isEmpty(PersonalPreferences.getShopName())) {
                nikeName = PersonalPreferences.getShopName();
            }
            if (!PyUtils.isEmpty(PersonalPreferences.getNikeName())) {
                if (!PyUtils.isEmpty(nikeName)) {
                    nikeName = nikeName + "-" + PersonalPreferences.getNikeName();
                } else {
                    nikeName = PersonalPreferences.getNikeName();
                }
            }
            profileMap.put("Tag_Profile_IM_Nick", nikeName);// 昵称
        }

        // The avatar entry is added only when a head image URL is stored, so the map may hold just
        // the nickname.
        if (!PyUtils.isEmpty(PersonalPreferences.getHeadImage())) {
            profileMap.put("Tag_Profile_IM_Image", PersonalPreferences.getHeadImage());// 头像URL
        }

        // Both outcomes stop the loader and clear-start HomeActivity, so a failed profile update
        // never blocks entry.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {

            @Override
            public void onError(int i, String s) {
                Loader.stopLoading();

                ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, HomeActivity.class), LoginActivity.this.context);
            }

            @Override
            public void onSuccess() {
                Loader.stopLoading();

                ActivityCollector.startCleanActivity(new Intent(LoginActivity.this.context, HomeActivity.class), LoginActivity.this.context);
            }

        });

    }

    /**
     * Chooses the auth SDK key from the app's debuggable flag. init() passes it to setAuthSDKInfo
     * before checkEnvAvailable runs.
     */
    private String getKey() {
        String androidKey = null;
        if (LoginActivity.this.isDebug(context)) {
            androidKey = "YOUR_DEBUG_AUTH_SDK_KEY";
        } else {
            androidKey = "YOUR_RELEASE_AUTH_SDK_KEY";
        }
        return androidKey;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the installed application info. If that info is null, it reports
     * false, which selects the release key.
     */
    public boolean isDebug(Context context) {
        if (context.getApplicationInfo() != null) {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return false;
    }
}
