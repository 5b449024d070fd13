/*
 * Collects a phone number and chooses the login route for it. After an 11-character check,
 * checkIsSetPassword asks the server whether the number has a password. A true answer opens
 * PasswordLoginActivity; a false answer, an empty answer or a failed request falls through to
 * sendSmsCode, which requests a login code and opens SmsCodeActivity. The number travels to either
 * screen as the "phone" extra, and the spinner shown on the Next tap stays up until one of those
 * end points.
 */
package com.cydavel.personal.view.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.PrivacyActivity;
import com.cydavel.personal.view.activity.ServiceAgreementActivity;

/**
 * 手机号码登录页面
 */

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set on each Next tap and read later by the async callbacks, so it must be assigned before
     * checkIsSetPassword runs.
     */
    private String inputPhone;//输入的手机号
    private TextView phone_login_close;
    private EditText phone_login_et;
    private TextView phone_login_next;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
    }

    private void initView() {
        phone_login_close = (TextView) findViewById(R.id.phone_login_close);
        phone_login_close.setOnClickListener(this);
        phone_login_et = (EditText) findViewById(R.id.phone_login_et);
        phone_login_next = (TextView) findViewById(R.id.phone_login_next);
        phone_login_next.setOnClickListener(this);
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
            case R.id.phone_login_close:
                finish();
                break;
            case R.id.phone_login_next:
                inputPhone = phone_login_et.getText().toString();
                // Only the length is checked, not that every character is a digit; e.g.
                // "1234567890a" passes.
                if (PyUtils.isEmpty(inputPhone) || inputPhone.length() != 11) {
                    ToastUtil.showToast(context, "手机号格式错误");
                    return;
                }
                Loader.showLoading(context, getApplication());
                checkIsSetPassword();
                break;
        }
    }

    /**
     * 检查手机号是否设置密码
     */
    private void checkIsSetPassword() {
        RequestCenter.checkIsSetPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                String data = jsonObject.getString("data");
                // data is read as a string first, so a missing or empty value is caught before it
                // is read as a boolean.
                if (PyUtils.isEmpty(data)) {
                    //默认去发送短信验证码(data=""或者null)
                    sendSmsCode();
                } else {
                    if (jsonObject.getBoolean("data")) {
                        //已设置密码
                        Loader.stopLoading();
                        // The spinner is stopped here because this branch skips sendSmsCode, whose
                        // callbacks stop it on every other branch.
                        startActivity(new Intent(context, PasswordLoginActivity.class).putExtra("phone", inputPhone));
                    } else {
                        //没设置密码,发送短信验证码
                        sendSmsCode();
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuereEvent) {
                //默认去发送短信验证码(接口走不通)
                sendSmsCode();
            }

            @Override
            public void onTokenInvald() {
            }
        }, inputPhone);
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", inputPhone);//手机号
        params.put("template", "login");//模板编码 快速登录模板：login
        RequestCenter.requestsendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Reached from every branch of checkIsSetPassword except a true answer.
                Loader.stopLoading();
                ToastUtil.showToast(context, "验证码已发送");
                startActivity(new Intent(context, SmsCodeActivity.class).putExtra("phone", inputPhone));
            }

            @Override
            public void onFailure(OkHttpException failuereEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuereEvent.getEmsg().toString());
                // A reply saying a code was already sent counts as success, so after the toast the
                // user still reaches the code entry screen.
                if (!PyUtils.isEmpty(failuereEvent.getEmsg().toString()) && failuereEvent.getEmsg().toString().equals("验证码已发送，请查收短信")) {
                    startActivity(new Intent(context, SmsCodeActivity.class).putExtra("phone", inputPhone));
                }
            }

            @Override
            public void onTokenInvald() {
            }
        }, params);
    }
}
