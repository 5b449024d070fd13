/*
 * Shows an account-security menu with two entries, login password and payment password. Each tap
 * shows a loader, asks the server whether that password exists, and routes to either a set screen
 * or a modify screen. The login check sends the stored user phone and reads a boolean "data"
 * field. The payment check decides from whether the request succeeded and from the exact failure
 * text. Every callback stops the loader before navigating or showing an error.
 */
package com.cydavel.personal.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.PersonalDialogs;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView account_securit_bar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_securit);
        initView();
    }

    private void initView() {
        account_securit_bar = findViewById(R.id.account_securit_bar);
        account_securit_bar.setTitle("账户安全");
        account_securit_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.account_securit_login_pwd).setOnClickListener(this);
        findViewById(R.id.account_securit_pay_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Loading is started here, before the request, and each request callback is responsible
        // for stopping it.
        switch (v.getId()) {
            case R.id.account_securit_login_pwd:
                Loader.showLoading(context, getApplication());
                checkIsSetPassword();
                break;
            case R.id.account_securit_pay_pwd:
                Loader.showLoading(context, getApplication());
                checkPayPassword();
                break;
            default:
                break;
        }
    }


    /*查看用户是否设置密码*/
    private void checkIsSetPassword() {
        RequestCenter.checkIsSetPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A missing or empty "data" is treated the same as false: the user is sent to set
                // a login password, and only an explicit true opens the modify screen.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    startActivity(new Intent(context, SetLoginPwdActivity.class));
                } else {
                    if (jsonObject.getBoolean("data")) {
                        startActivity(new Intent(context, ModLoginPwdActivity.class));
                    } else {
                        startActivity(new Intent(context, SetLoginPwdActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuereObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuereObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, PersonalPreferences.getUserPhone());
    }

    private void checkPayPassword() {
        RequestCenter.checkPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Any successful response means a payment password already exists, so the modify
                // screen opens without reading the body.
                Loader.stopLoading();
                startActivity(new Intent(context, ModPayPwdActivity.class));
            }

            @Override
            public void onFailure(OkHttpException failuereObj) {
                Loader.stopLoading();
                // Routing depends on the exact wording of the server error. Only this literal
                // opens SetPayPwdActivity; a network or data error shows its message, and any
                // other server answer opens ModPayPwdActivity.
                if (failuereObj.getEmsg().toString().equals("交易密码未设置,请先设置交易密码!")) {
                    startActivity(new Intent(context, SetPayPwdActivity.class));
                } else if (failuereObj.getEcode() < 0) {
                    ToastUtil.showToast(context, failuereObj.getEmsg().toString());
                } else {
                    startActivity(new Intent(context, ModPayPwdActivity.class));
                }
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, "1234");
    }
}
