/*
 * Drives the SMS-code login screen: it shows the masked phone number passed in the Intent, runs a
 * one-second countdown that keeps the resend button disabled, and lets the user resend the code or
 * submit it. Submitting posts the code with device and push details through RequestCenter, stores
 * the returned token and profile fields in PersonalPreferences, then logs into Tencent IM with an
 * identifier built from the stored user ID. After IM login the IM nickname and avatar are updated
 * from those preferences. Whether the IM steps succeed or fail, the flow ends by stopping the
 * loader and opening HomeActivity as a clean task.
 */
package com.cydavel.personal.view.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.PhoneSystemUtil;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.PrivacyActivity;
import com.cydavel.personal.view.activity.ServiceAgreementActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Timer;

/**
 * Acts as its own timer listener and click listener, so one onClick dispatches the login, resend
 * and back buttons by view ID.
 */
public class SmsCodeActivity extends BaseActivity implements ITimerListener, View.OnClickListener {
    /**
     * Non-null only while a countdown runs; onTimer and onDestroy both cancel it and set it back
     * to null.
     */
    private Timer mTimer = null;
    /**
     * Seconds still to show on the resend button; it is reset to 60 when a countdown ends so the
     * next one starts from the same value.
     */
    private int mCount = 60;
    private TextView sms_code_phone, sms_code_time;
    private EditText sms_code_et;
    private String phoneNum, smsCode;

    @Override
    public void onTimer() {
        if (null != sms_code_time) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count is shown before it is decremented, so starting from 60 the button
                    // shows 60s, 59s, down to 0s; that is 61 ticks, after which the count is -1
                    // and the countdown ends.
                    sms_code_time.setText(MessageFormat.format("重新发送 ({0}s) ", mCount));
                    mCount--;
                    // Ending the countdown cancels the timer and re-enables the button so a tap on
                    // it can request a new code.
                    if (mCount < 0) {
                        mTimer.cancel();
                        mTimer = null;
                        sms_code_time.setEnabled(true);
                        sms_code_time.setClickable(true);
                        sms_code_time.setText("重新发送");
                        mCount = 60;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        initView();
        // initView must run first because initTimer disables sms_code_time, which is only looked
        // up there.
        initTimer();
    }

    private void initView() {
        phoneNum = getIntent().getStringExtra("phone");
        findViewById(R.id.sms_code_return).setOnClickListener(this);
        sms_code_phone = (TextView) findViewById(R.id.sms_code_phone);
        // Keeps the first three characters and everything from index 7, so an eleven-digit number
        // shows its first three and last four digits with the middle four replaced by ****; the
        // phone extra must be present and at least seven characters long or substring throws.
        String phone = "验证码已通过短信发送至: " + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
        sms_code_phone.setText(phone);
        sms_code_et = (EditText) findViewById(R.id.sms_code_et);
        sms_code_time = (TextView) findViewById(R.id.sms_code_time);
        sms_code_time.setOnClickListener(this);
        findViewById(R.id.sms_code_login).setOnClickListener(this);
        findViewById(R.id.phone_login_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.phone_login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PrivacyActivity.class));
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_code_login:
                smsCode = sms_code_et.getText().toString();
                // Only an empty code is rejected here; any non-empty text is sent to the server to
                // check.
                if (PyUtils.isEmpty(smsCode)) {
                    ToastUtil.showToast(context, "验证码格式错误");
                    return;
                }
                // The loader stays up across the whole chain of server login, IM login and profile
                // update, and each path that ends the flow stops it.
                Loader.showLoading(context, getApplication());
                login();
                break;
            case R.id.sms_code_time:
                // The resend button is disabled while the countdown runs, so this path is
                // reachable only after a countdown has finished.
                Loader.showLoading(context, getApplication());
                sendSmsCode();
                break;
            case R.id.sms_code_return:
                finish();
                break;
        }
    }

    /**
     * 重发验证码
     */
    private void sendSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNum);
        // The template value selects the login message for the code request.
        params.put("template", "login");
        RequestCenter.requestsendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "验证码已发送");
                // The reply can arrive after the screen has closed, so the countdown is restarted
                // only while the activity still exists.
                if (!isDestroyed()) {
                    initTimer();
                }
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {

            }
        }, params);
    }

    private void initTimer() {
        sms_code_time.setEnabled(false);
        sms_code_time.setClickable(false);

        mTimer = new Timer();
        BaseTimerTask mTt = new BaseTimerTask(this);
        // A zero delay makes the first tick run at once, so the button shows the starting count
        // immediately, then updates every 1000 ms.
        mTimer.schedule(mTt, 0, 1000);
    }

    private void login() {
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a fixed version string so the request still carries mobileAppVersion
            // when the package lookup fails.
            versionName = "1.0.0";
        }
        RequestParams params = new RequestParams();
        params.put("code", smsCode);
        // Sends any referral code saved earlier; it is cleared after a successful login so it is
        // submitted only once.
        params.put("inviteCode", PersonalPreferences.getRecommend());
        params.put("mobile", phoneNum);
        params.put("mobileAppVersion", versionName);
        // Brand and model are joined with a comma into one field.
        params.put("mobileBrandDevice", PhoneSystemUtil.getDeviceBrand() + "," + PhoneSystemUtil.getSystemModel());
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtil.getSystemVersion());
        // Sends the JPush registration ID so the server can target this device with push messages.
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));
        RequestCenter.smsCodeLogin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response must contain a data object holding both token and consignorInfoDto;
                // each missing piece stops the loader, shows its own message and ends the flow
                // before anything is stored.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(object.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "登录信息null");
                    return;
                }

                if (PyUtils.isEmpty(object.getJSONObject("data").getString("consignorInfoDto"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "登录用户信息null");
                    return;
                }

                if (PyUtils.isEmpty(object.getJSONObject("data").getString("token"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "token null");
                    return;
                }

                // Every profile field is read from the same consignorInfoDto object; status is
                // stored as an int through getIntValue.
                PersonalPreferences.setToken(object.getJSONObject("data").getString("token"));
                PersonalPreferences.setUserName(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("idcardName"));
                PersonalPreferences.setUserPhone(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("mobile"));
                PersonalPreferences.setNikeName(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("nickname"));
                PersonalPreferences.setAudit(object.getJSONObject("data").getJSONObject("consignorInfoDto").getIntValue("status"));
                PersonalPreferences.setUserID(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("cid"));
                PersonalPreferences.setShopID(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("shopId"));
                PersonalPreferences.setShopName(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("shopName"));
                PersonalPreferences.setHeadImage(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("headImageUrl"));
                PersonalPreferences.setInvitCode(object.getJSONObject("data").getJSONObject("consignorInfoDto").getString("invitCode"));
                //已经填写过推荐码  清空不再填写
                PersonalPreferences.setRecommend("");
                // IM login is started only after the user ID has been stored, because loginIM
                // builds its identifier from PersonalPreferences.
                loginIM();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {

            }
        }, params);
    }

    /**
     * im 第三方登录
     */
    private void loginIM() {
        // The IM identifier is the stored user ID with a c_ prefix; for example, user ID 42
        // becomes c_42.
        String identify = "c_" + PersonalPreferences.getUserID();
        TUIKit.login(identify, GenerateTestUserSig.genTestUserSig(identify), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                uploadIMImage();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Loader.stopLoading();
                // An IM login failure does not block entry; the user still goes to HomeActivity,
                // just without the profile update.
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }
        });
    }

    /**
     * 更新IM 头像 昵称
     */
    private void uploadIMImage() {
        HashMap<String, Object> profileMap = new HashMap<>();
        // Builds the IM nickname from shop name and nickname: with both set, shop A and nickname B
        // give A-B; with only one set, that one is used; with neither set, the placeholder text is
        // used.
        if (PyUtils.isEmpty(PersonalPreferences.getShopName()) && PyUtils.isEmpty(PersonalPreferences.getNikeName())) {
            profileMap.put("Tag_Profile_IM_Nick", "未设置昵称");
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
            profileMap.put("Tag_Profile_IM_Nick", nikeName);
        }
        // The avatar key is added only when a head image URL is stored, so an empty URL leaves the
        // existing IM avatar unchanged.
        if (!PyUtils.isEmpty(PersonalPreferences.getHeadImage())) {
            profileMap.put("Tag_Profile_IM_Image", PersonalPreferences.getHeadImage());
        }
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int i, String errorMessage) {
                Loader.stopLoading();
                // Profile update failure and success both end the same way, so a failed nickname
                // or avatar update never keeps the user on this screen.
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }

            @Override
            public void onSuccess() {
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its task no longer posts updates for a destroyed screen.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
