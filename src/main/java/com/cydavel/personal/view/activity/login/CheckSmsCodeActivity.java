/*
 * Lets a user confirm a phone number by SMS code before moving on to resetting the password.
 * Tapping send checks the number, asks the server to send a code, and on success starts a
 * one-second Timer; while it runs, onTimer counts down on the disabled send button. Tapping next
 * sends the phone and code for checking; on success both go to ResetPasswordActivity and this
 * screen closes. mTimer and mCount are shared by initTimer, onTimer and onDestroy, and onDestroy
 * cancels any countdown still running.
 */
package com.cydavel.personal.view.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;

import java.text.MessageFormat;
import java.util.Timer;

/**
 * 确认短信验证码界面
 */

public class CheckSmsCodeActivity extends BaseActivity implements View.OnClickListener, ITimerListener {

    /**
     * 输入手机号
     */
    private EditText check_sms_code_phone;

    /**
     * 输入短信验证码
     */
    private EditText check_sms_code_sms_code;

    /**
     * 发送短信验证码
     */
    private TextView check_sms_code_send_sms_code;

    /**
     * 输入的手机号
     */
    private String inputPhone;

    /**
     * 输入的短信验证码
     */
    private String inputSmsCode;

    /**
     * 定时器，60s以内不允许重新获取验证码
     */
    private Timer mTimer = null;
    /**
     * Seconds left in the countdown; each tick shows it and then decrements it, and it goes back
     * to 60 when the countdown ends.
     */
    private int mCount = 60;

    // 定时器操作
    private void initTimer() {
        // The button stays disabled for the whole countdown so a second send cannot start another
        // timer; only the end branch in onTimer enables it again.
        check_sms_code_send_sms_code.setEnabled(false);
        check_sms_code_send_sms_code.setTextColor(getResources().getColor(R.color.color666666));
        mTimer = new Timer();
        BaseTimerTask mTimerTask = new BaseTimerTask(this);
        // The first tick fires at once (delay 0), then every 1000 ms, on the Timer's own
        // background thread.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        if (null != check_sms_code_send_sms_code) {
            // Timer ticks arrive off the UI thread, so the view changes and the mCount updates are
            // posted to the main thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    check_sms_code_send_sms_code.setText(MessageFormat.format("重新发送 ({0}s) ", mCount));
                    mCount--;

                    // Trace: the first tick shows 60 and leaves 59, and the tick that shows 0
                    // leaves -1, so the timer is cancelled after 61 ticks, about 60 seconds, and
                    // the button is restored.
                    if (mCount < 0) {
                        mTimer.cancel();
                        // Clearing the field lets onDestroy skip cancelling a countdown that has
                        // already finished.
                        mTimer = null;

                        check_sms_code_send_sms_code.setEnabled(true);
                        check_sms_code_send_sms_code.setTextColor(getResources().getColor(R.color.color7D3DFF));
                        check_sms_code_send_sms_code.setText("重新发送");
                        mCount = 60;
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_sms_code);
        initView();
    }

    private void initView() {
        check_sms_code_phone = findViewById(R.id.check_sms_code_phone);
        check_sms_code_sms_code = findViewById(R.id.check_sms_code_sms_code);
        check_sms_code_send_sms_code = findViewById(R.id.check_sms_code_send_sms_code);

        findViewById(R.id.check_sms_code_return).setOnClickListener(this);
        check_sms_code_send_sms_code.setOnClickListener(this);
        findViewById(R.id.check_sms_code_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_sms_code_return:
                finish();
                break;
            case R.id.check_sms_code_send_sms_code:
                inputPhone = check_sms_code_phone.getText().toString();
                // Only emptiness and a length of 11 are checked; the characters are not checked to
                // be digits.
                if (PyUtils.isEmpty(inputPhone) || inputPhone.length() != 11) {
                    ToastUtil.showToast(context, "手机号格式错误");
                    return;
                }
                Loader.showLoading(context, getApplication());
                sendSmsCode();
                break;
            case R.id.check_sms_code_next:
                inputSmsCode = check_sms_code_sms_code.getText().toString();
                // The phone is read again here, so whatever the field holds now is what gets
                // checked and forwarded, even if it was edited after the code was sent.
                inputPhone = check_sms_code_phone.getText().toString();
                // Only emptiness is checked locally; the server decides whether the code matches.
                if (PyUtils.isEmpty(inputSmsCode)) {
                    ToastUtil.showToast(context, "验证码格式错误");
                    return;
                }
                Loader.showLoading(context, getApplication());
                checkSmsCode();
                break;
        }
    }

    /**
     * 确认短信验证码
     */
    private void checkSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", inputPhone);
        params.put("smscode", inputSmsCode);

        RequestCenter.checkSmsCode(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Phone and code are passed as the "phone" and "smsCode" extras, and finish
                // removes this screen from the back stack.
                startActivity(new Intent(context, ResetPasswordActivity.class).putExtra("phone", inputPhone).putExtra("smsCode", inputSmsCode));
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {

            }
        }, params);
    }

    /**
     * 发送短信
     */
    private void sendSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", inputPhone);
        // Asks for a code using the "login" template.
        params.put("template", "login");

        RequestCenter.requestsendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "验证码已发送");
                // The countdown starts only after the server accepts the request; on failure the
                // button stays enabled so the user can retry.
                if (!isDestroyed()) {
                    initTimer();
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {

            }
        }, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so that no further ticks post view updates after the
        // activity is destroyed.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
