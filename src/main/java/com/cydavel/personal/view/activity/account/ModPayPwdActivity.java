/*
 * Changes the payment password in one request carrying the old and new MD5 hashes. check enforces
 * a new password of exactly 6 characters, starts the spinner and calls modifyPayPwd. Each of its
 * three callbacks stops the spinner.
 */
package com.cydavel.personal.view.activity.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

/**
 * 修改支付密码
 */

public class ModPayPwdActivity extends BaseActivity {

    private NavigationBarView mod_pay_pwd_bar;
    private EditText mod_old_pay_pwd_et;
    private EditText mod_new_pay_pwd_et;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pay_pwd);
        initView();
    }

    private void initView() {
        mod_pay_pwd_bar = (NavigationBarView) findViewById(R.id.mod_pay_pwd_bar);
        mod_pay_pwd_bar.setTitle("修改密码");
        mod_pay_pwd_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        mod_old_pay_pwd_et = (EditText) findViewById(R.id.mod_old_pay_pwd_et);
        mod_new_pay_pwd_et = (EditText) findViewById(R.id.mod_new_pay_pwd_et);

        findViewById(R.id.mod_pay_pwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });


    }

    private void check() {
        String oldPwd = mod_old_pay_pwd_et.getText().toString();
        String newPwd = mod_new_pay_pwd_et.getText().toString();

        // Either field left empty stops here before the length check.
        if (PyUtils.isEmpty(oldPwd) || PyUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(context, "密码不能为空");
            return;
        }
        // The length must be exactly 6, so "12345" and "1234567" are both rejected. The old
        // password's length is not checked.
        if (newPwd.length() != 6) {
            ToastUtil.showToast(context, "支付密码长度6位");
            return;
        }


        Loader.showLoading(context, getApplication());
        modifyPayPwd(PyUtils.getMD5(oldPwd), PyUtils.getMD5(newPwd));
    }

    private void modifyPayPwd(String oldPwdMd5, String newPwdMd5) {
        RequestParams params = new RequestParams();
        params.put("oldPayPassword", oldPwdMd5);
        params.put("newPayPassword", newPwdMd5);
        // The screen has a single new-password field, so its hash also fills confirmNewPassword.
        params.put("confirmNewPassword", newPwdMd5);

        RequestCenter.modifyPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "修改成功");
                // Finishes only on success; on failure the user stays with the typed values.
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
        }, params);
    }


}
