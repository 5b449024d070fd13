/*
 * Lets the user set a new password for a phone number. The number and an SMS code come in as the
 * "phone" and "smsCode" intent extras, and the number is shown masked. The new password is checked
 * for length, MD5-hashed and sent together with the code to the reset request. On success the
 * screen closes and returns to whatever launched it.
 */
package com.cydavel.personal.view.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

/**
 * 重置密码页面
 */

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private String phone;//手机号
    /**
     * Not typed on this screen; it comes from the launching screen and is sent unchanged as
     * smscode.
     */
    private String smsCode;//短信验证码
    private TextView reset_password_phone;
    private EditText reset_password_et;
    private boolean isHidden = true;//判断密码框是否是隐藏状态
    private ImageView reset_password_state;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");
        smsCode = getIntent().getStringExtra("smsCode");
        findViewById(R.id.reset_password_return).setOnClickListener(this);
        reset_password_phone = (TextView) findViewById(R.id.reset_password_phone);
        // Keeps the first three characters and everything from index 7 on, e.g. "12345678901"
        // becomes "123****8901"; the number must be at least 7 characters long or substring
        // throws.
        String hidePhone = phone.substring(0, 3) + "****" + phone.substring(7);
        String string = "请为你的账号" + hidePhone + "设置密码";
        reset_password_phone.setText(string);
        reset_password_et = (EditText) findViewById(R.id.reset_password_et);
        reset_password_state = (ImageView) findViewById(R.id.reset_password_state);
        reset_password_state.setOnClickListener(this);
        findViewById(R.id.reset_password_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_return:
                finish();
                break;
            case R.id.reset_password_state:
                if (isHidden) {
                    //设置EditText文本为可见的
                    reset_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    reset_password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_hidden));
                    isHidden = false;
                } else {
                    //设置EditText文本为隐藏的
                    reset_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    reset_password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_show));
                    isHidden = true;
                }
                reset_password_et.setSelection(reset_password_et.getText().length());//保持密码框光标处于最后
                break;
            case R.id.reset_password_sure:
                String password = reset_password_et.getText().toString();
                // The 6-character minimum is checked on the plain text before hashing, because the
                // MD5 string always has the same length.
                if (PyUtils.isEmpty(password) || password.length() < 6) {
                    ToastUtil.showToast(context,"请输入正确的密码");
                    return;
                }
                Loader.showLoading(context, getApplication());
                // Only the hash is sent, in the same way PasswordLoginActivity sends its password.
                setPWD(PyUtils.getMD5(password));
                break;
        }
    }

    /**
     * 设置密码
     */
    private void setPWD(String password) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);//手机号
        params.put("password", password);
        params.put("smscode", smsCode);//短信验证码
        RequestCenter.resetPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"设置成功");
                // Closing returns to the previous screen; no login with the new password happens
                // here.
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuereEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuereEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                // Unlike the empty token callbacks on the other login screens, an invalid-token
                // reply here stops the spinner and shows a dialog.
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }
}
