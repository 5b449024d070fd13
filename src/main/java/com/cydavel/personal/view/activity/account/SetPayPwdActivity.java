/*
 * Sets the payment password, titled a withdrawal password on screen, from two entries. check
 * requires both to be non-empty, exactly 6 characters and equal. The MD5 hash is then sent through
 * setPayPwd, and every callback stops the spinner that check started.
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
 * 设置支付密码
 */

public class SetPayPwdActivity extends BaseActivity {

    private NavigationBarView set_pay_pwd_bar;
    private EditText set_pay_pwd_et;
    private EditText set_pay_pwd_reet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd);
        initView();
    }

    private void initView() {
        set_pay_pwd_bar = (NavigationBarView) findViewById(R.id.set_pay_pwd_bar);
        set_pay_pwd_bar.setTitle("设置提现密码");
        set_pay_pwd_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        set_pay_pwd_et = (EditText) findViewById(R.id.set_pay_pwd_et);
        set_pay_pwd_reet = (EditText) findViewById(R.id.set_pay_pwd_reet);

        findViewById(R.id.set_pay_pwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });



    }


    private void check(){
        String pwd = set_pay_pwd_et.getText().toString();
        String rePwd = set_pay_pwd_reet.getText().toString();

        if (PyUtils.isEmpty(pwd)||PyUtils.isEmpty(rePwd)){
            ToastUtil.showToast(context,"密码不能为空");
            return;
        }

        // Only the first entry is length-checked; the equality test then rules out a second entry
        // of another length. For example, "123456" and "1234567" fail there.
        if (pwd.length() != 6){
            ToastUtil.showToast(context,"密码为6位");
            return;
        }

        if (!pwd.equals(rePwd)){
            ToastUtil.showToast(context,"两次输入密码不一致");
            return;
        }

        Loader.showLoading(context,getApplication());
        // rePwd equals pwd at this point, so either gives the same hash.
        setPWD(PyUtils.getMD5(rePwd));
    }


    private void setPWD(String passwordMd5) {
        RequestCenter.setPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "设置成功");
                // Closes the screen only after the server accepts the password.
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
        },passwordMd5);
    }




}
