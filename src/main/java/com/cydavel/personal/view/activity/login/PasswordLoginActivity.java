/*
 * Signs a user in with a phone number and password, then signs the same account into the chat kit
 * and opens the home screen. The number arrives as the "phone" intent extra, and the password is
 * MD5-hashed before it is sent. The login reply is copied field by field into PersonalPreferences.
 * Control then runs login, loginIM and uploadIMImage in turn, each started from the previous
 * success callback, and the loading spinner shown on the login tap stays up across that chain.
 * Reaching the home screen does not depend on the chat steps: an error in either of them still
 * opens HomeActivity.
 */
package com.cydavel.personal.view.activity.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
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
import com.cydavel.personal.view.activity.PrivacyActivity;
import com.cydavel.personal.view.activity.ServiceAgreementActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.HashMap;

/**
 * 密码登录页面
 */

public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number handed over by the previous screen; it is the login account and is not editable here.
     */
    private String phone;
    /**
     * Records which input type the password box has now, so each tap on the eye icon switches to
     * the other one; it starts true, so the first tap makes the text visible.
     */
    private boolean isHidden = true;//判断密码框是否是隐藏状态
    private ImageView password_state;
    private EditText password_et;
    /**
     * Plain text last read from the box on a login tap; login() receives its MD5 hash, not this
     * value.
     */
    private String password;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initView();
    }

    private void initView() {
        // Read once here; every later login tap reuses this value for the request.
        phone = getIntent().getStringExtra("phone");
        findViewById(R.id.password_return).setOnClickListener(this);
        password_et = findViewById(R.id.password_et);
        password_state = findViewById(R.id.password_state);
        password_state.setOnClickListener(this);
        findViewById(R.id.password_forget).setOnClickListener(this);
        findViewById(R.id.password_login).setOnClickListener(this);
        findViewById(R.id.password_login_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.password_login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PrivacyActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_return:
                finish();
                break;
            case R.id.password_state:
                // Each tap swaps both the input type and the icon, so the two stay in step with
                // isHidden.
                if (isHidden) {
                    //设置EditText文本为可见的
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_hidden));
                    isHidden = false;
                } else {
                    //设置EditText文本为隐藏的
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_show));
                    isHidden = true;
                }
                password_et.setSelection(password_et.getText().length());//保持密码框光标处于最后
                break;
            case R.id.password_forget:
                //去校验短信验证码，重置密码
                startActivity(new Intent(context, CheckSmsCodeActivity.class));
                break;
            case R.id.password_login:
                // Only emptiness is checked before hashing, so any non-empty text, even a single
                // character, is sent.
                password = password_et.getText().toString();
                if (PyUtils.isEmpty(password)) {
                    ToastUtil.showToast(context, "密码格式错误");
                    return;
                }
                // The spinner started here is stopped inside the login and chat callbacks, not in
                // this method.
                Loader.showLoading(context, getApplication());
                login(PyUtils.getMD5(password));
                break;
        }
    }

    /**
     * 密码登录
     */
    private void login(String password) {
        // Falls back to "1.0.0" when the package lookup throws, so the request always carries a
        // version string.
        String appVersion;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            appVersion = "1.0.0";
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("mobile", phone);//手机号
        params.put("mobileAppVersion", appVersion);
        // Brand and model are joined with a comma, e.g. brand X and model Y give "X,Y".
        params.put("mobileBrandDevice", PhoneSystemUtil.getDeviceBrand() + "," + PhoneSystemUtil.getSystemModel());
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtil.getSystemVersion());
        params.put("password", password);
        // Push registration ID that the JPush SDK holds for this app install.
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));
        RequestCenter.passwordLogin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Three guards follow in order. The data block, its consignorInfoDto object and
                // the token must each be non-empty; if one is not, the spinner stops, a toast
                // names the missing part and nothing is stored.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                String data = jsonObject.getString("data");
                if (PyUtils.isEmpty(data)) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "登录信息null");
                    return;
                }
                String consignorInfoDto = jsonObject.getJSONObject("data").getString("consignorInfoDto");
                if (PyUtils.isEmpty(consignorInfoDto)) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "登录用户信息null");
                    return;
                }
                String token = jsonObject.getJSONObject("data").getString("token");
                if (PyUtils.isEmpty(token)) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "token null");
                    return;
                }
                //存储本地信息
                PersonalPreferences.setToken(jsonObject.getJSONObject("data").getString("token"));
                PersonalPreferences.setUserName(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("idcardName"));
                PersonalPreferences.setUserPhone(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("mobile"));
                PersonalPreferences.setNikeName(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("nickname"));
                // status is read as an int; fastjson's getIntValue gives 0 when the key is absent.
                PersonalPreferences.setAudit(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getIntValue("status"));
                // The cid stored here becomes the chat user ID in loginIM, so it has to be saved
                // before that call.
                PersonalPreferences.setUserID(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("cid"));
                PersonalPreferences.setShopID(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("shopId"));
                PersonalPreferences.setShopName(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("shopName"));
                PersonalPreferences.setHeadImage(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("headImageUrl"));
                PersonalPreferences.setInvitCode(jsonObject.getJSONObject("data").getJSONObject("consignorInfoDto").getString("invitCode"));
                // The recommendation value is cleared on every successful password login.
                PersonalPreferences.setRecommend("");
                // The spinner stays visible; the chat login chain decides when it stops.
                loginIM();
            }

            @Override
            public void onFailure(OkHttpException failuereEvent) {
                Loader.stopLoading();
                // Error text is shown as received, and the user stays on this screen to try again.
                ToastUtil.showToast(context, failuereEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
            }
        }, params);
    }

    /**
     * IM登录
     */
    private void loginIM() {
        // Chat IDs carry a "c_" prefix in front of the stored cid, e.g. cid 1024 gives "c_1024".
        final String userId = "c_" + PersonalPreferences.getUserID();
        // The signature is generated on the device from that same ID before TUIKit.login is
        // called.
        final String userSign = GenerateTestUserSig.genTestUserSig(userId);
        TUIKit.login(userId, userSign, new IUIKitCallBack() {

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                // A chat login failure is not shown to the user; the spinner stops and the home
                // screen opens through ActivityCollector.startCleanActivity.
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }

            @Override
            public void onSuccess(Object data) {
                // The spinner is stopped by the callbacks in uploadIMImage, not here.
                uploadIMImage();
            }
        });
    }

    /**
     * 上传IM昵称、头像
     */
    private void uploadIMImage() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The nickname is built from the shop name and the personal nickname. Both set gives
        // "Shop-Nick", only one set gives that one alone, and neither set gives the fixed
        // placeholder text.
        if (PyUtils.isEmpty(PersonalPreferences.getShopName()) && PyUtils.isEmpty(PersonalPreferences.getNikeName())) {
            hashMap.put("Tag_Profile_IM_Nick", "未设置昵称");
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
            hashMap.put("Tag_Profile_IM_Nick", nikeName);
        }
        // The avatar key is added only when a URL is stored; otherwise the map carries just the
        // nickname.
        if (!PyUtils.isEmpty(PersonalPreferences.getHeadImage())) {
            hashMap.put("Tag_Profile_IM_Image", PersonalPreferences.getHeadImage());
        }
        TIMFriendshipManager.getInstance().modifySelfProfile(hashMap, new TIMCallBack() {//修改个人资料

            // Both outcomes end the same way, so a failed profile update does not block reaching
            // the home screen.
            @Override
            public void onError(int i, String s) {
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }

            @Override
            public void onSuccess() {
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }
        });
    }
}
