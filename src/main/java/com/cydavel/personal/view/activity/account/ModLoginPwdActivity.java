/*
 * Changes the login password in two server calls. check validates the input and MD5-hashes both
 * values, then checkOldPwd verifies the old hash. Only after that succeeds does modifyPassword
 * send the new hash. One loading spinner covers both calls and is stopped by whichever callback
 * ends the chain.
 */
package com.cydavel.personal.view.activity.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

/**
 * 修改登录密码
 */

public class ModLoginPwdActivity extends BaseActivity {

    private NavigationBarView mod_login_pwd_bar;
    private EditText mod_old_et;
    private EditText mod_new_et;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_login_pwd);
        initView();
    }

    private void initView() {
        mod_login_pwd_bar = (NavigationBarView) findViewById(R.id.mod_login_pwd_bar);
        mod_login_pwd_bar.setTitle("修改密码");
        mod_login_pwd_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        mod_old_et = (EditText) findViewById(R.id.mod_old_et);
        mod_new_et = (EditText) findViewById(R.id.mod_new_et);

        findViewById(R.id.mod_login_pwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });


    }

    /**
     * Both fields must be non-empty and the new password must be at least 6 characters before
     * hashing. For example, "12345" is rejected and "123456" passes.
     */
    private void check() {
        String oldPwd = mod_old_et.getText().toString();
        String newPwd = mod_new_et.getText().toString();

        if (PyUtils.isEmpty(oldPwd) || PyUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(context, "密码不能为空");
            return;
        }
        if (newPwd.length() < 6) {
            ToastUtil.showToast(context, "新密码过短");
            return;
        }


        Loader.showLoading(context, getApplication());
        // Only MD5 hashes leave the screen; the plain text stays in the EditTexts.
        checkOldPwd(PyUtils.getMD5(oldPwd),PyUtils.getMD5(newPwd));
    }

    /**
     * The new hash is held by the callback, hence final, and is sent only after the server accepts
     * oldPwdMd5.
     */
    private void checkOldPwd(String oldPwdMd5 , final String newPwd) {
        RequestCenter.checkLoginPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The spinner keeps running here, and modifyPassword's callbacks stop it.
                modifyPassword(newPwd);
            }

            @Override
            public void onFailure(OkHttpException reason) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reason.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, oldPwdMd5);
    }

    private void modifyPassword(String passwordMd5) {
        RequestCenter.modifyPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "修改成功");
                // Closes the screen only after the server confirms the change.
                finish();
            }

            @Override
            public void onFailure(OkHttpException reason) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reason.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, passwordMd5);
    }


}
