/*
 * Lets the user replace the account phone number in two steps: request an SMS code for the new
 * number, then submit the number and code together. A successful code request starts a 60-second
 * countdown on the resend label, which stays disabled until it runs out. The countdown Timer is
 * shared by initTimer, onTimer and onDestroy, and onDestroy cancels it so no tick outlives the
 * screen. A successful change clears locally stored user data and restarts at the login screen
 * after a prompt that cannot be dismissed.
 */
package com.cydavel.personal.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.widget.PersonalDialogs;

import java.text.MessageFormat;
import java.util.Timer;

/**
 * 修改手机号
 */
public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener, ITimerListener {
    private NavigationBarView change_mobile_bar;
    private EditText change_mobile_phone;
    private EditText change_mobile_sms_code_et;
    private TextView change_mobile_time;

    private String newMobile;
    private String smsCode;

    /**
     * Non-null only while a countdown runs; onTimer and onDestroy set it back to null after
     * cancelling.
     */
    private Timer mTimer = null;
    /**
     * Seconds left to show; decremented after each display and reset to 60 when a countdown ends.
     */
    private int mCount = 60;

    /**
     * 初始化定时器
     */
    private void initTimer() {
        // The label is disabled before scheduling so another tap cannot start a second Timer while
        // one is running.
        change_mobile_time.setEnabled(false);
        change_mobile_time.setClickable(false);
        mTimer = new Timer();
        // Zero delay makes the first tick immediate, so 60 appears at once, then one tick per 1000
        // ms; the task gets this activity as its listener, so onTimer is the per-tick callback.
        mTimer.schedule(new BaseTimerTask(this), 0, 1000);
    }

    @Override
    public void onTimer() {
        if (change_mobile_time != null) {
            // Ticks arrive on the Timer's own thread, so the label update is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Text is set before the decrement: starting at 60, the label reads 60, 59, …
                    // 0 over 61 ticks, and after 0 is shown the count becomes -1, which ends the
                    // countdown.
                    change_mobile_time.setText(MessageFormat.format("重新发送 ({0}s) ", mCount));
                    mCount--;
                    if (mCount < 0) {
                        // Cancelling and nulling lets initTimer build a fresh Timer on the next
                        // request and keeps onDestroy from cancelling it again.
                        mTimer.cancel();
                        mTimer = null;
                        change_mobile_time.setEnabled(true);
                        change_mobile_time.setClickable(true);
                        change_mobile_time.setText("重新发送");
                        mCount = 60;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        initView();
    }

    private void initView() {
        change_mobile_bar = findViewById(R.id.change_mobile_bar);
        change_mobile_bar.setTitle("更换手机号码");
        change_mobile_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        change_mobile_phone = findViewById(R.id.change_mobile_phone);
        change_mobile_sms_code_et = findViewById(R.id.change_mobile_sms_code_et);

        change_mobile_time = findViewById(R.id.change_mobile_time);
        change_mobile_time.setOnClickListener(this);

        findViewById(R.id.change_mobile_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_mobile_btn:
                //修改手机号
                changeMobile();
                break;
            case R.id.change_mobile_time:
                // Only emptiness and an exact length of 11 are checked; the characters themselves
                // are not validated.
                newMobile = change_mobile_phone.getText().toString();
                if (PyUtils.isEmpty(newMobile) || newMobile.length() != 11) {
                    ToastUtil.showToast(context, "手机号格式错误");
                    return;
                }
                // The loader shown here is stopped in both the success and failure callbacks of
                // sendSmsCode.
                Loader.showLoading(context, getApplication());
                sendSmsCode();
                break;
            default:
                break;

        }
    }

    //发送验证码
    private void sendSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", newMobile);
        // The code is requested with the "login" template value.
        params.put("template", "login");
        RequestCenter.requestsendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "验证码已发送");
                // The countdown starts only after the send succeeds, so a failed send leaves the
                // label clickable for another try.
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

    //修改手机号码
    private void changeMobile() {
        // The number is read again from the field, so whatever is in it at submit time is sent,
        // even if it was edited after the code was requested.
        newMobile = change_mobile_phone.getText().toString();
        if (PyUtils.isEmpty(newMobile) || newMobile.length() != 11) {
            ToastUtil.showToast(context, "手机号格式错误");
            return;
        }
        smsCode = change_mobile_sms_code_et.getText().toString();
        // Only emptiness is checked for the code; no length or digit check is made here.
        if (PyUtils.isEmpty(smsCode)) {
            ToastUtil.showToast(context, "验证码格式错误");
            return;
        }

        // The loader is stopped in every callback of the changeMobile request below.
        Loader.showLoading(context, getApplication());

        RequestParams params = new RequestParams();
        params.put("mobile", newMobile);
        params.put("code", smsCode);
        RequestCenter.changeMobile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The dialog is built non-cancelable, so the only way forward is the confirm
                // button, which clears stored user data before opening the login screen.
                new TextPromptDialogBuilder(context)
                        .title("提示")
                        .message("更换手机号码后需要重新登录")
                        .sureText("确定")
                        .setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //清空本地用户信息
                                PersonalPreferences.removeData();
                                // startCleanActivity is given the login intent to restart from
                                // there, after preferences have already been cleared.
                                ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);

                            }

                        }).setCancelable(false).build().show();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                // A rejected token stops the loader and hands off to the shared token-invalid
                // dialog.
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks once the activity is gone, so onTimer no longer posts updates to destroyed
        // views.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
