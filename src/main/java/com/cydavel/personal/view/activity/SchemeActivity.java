/*
 * Entry screen for link launches. It reuses the start layout with its timer hidden, asks
 * OpenInstall for the wake-up data and then routes the user. With no stored token the user goes to
 * login: LoginActivity when hasSimCard and isMobile both pass, otherwise PhoneLoginActivity. With
 * a token the user goes to HomeActivity. Wake-up data that carries an invitation code is saved as
 * the recommender before login.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;

public class SchemeActivity  extends BaseActivity {
    private TextView start_timer;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
    }

    private void initView() {
        start_timer = findViewById(R.id.start_timer);
        start_timer.setVisibility(View.GONE);
        // The first wake-up lookup waits 2000 ms. The Handler is created on the main thread, so
        // the lookup and any navigation it triggers run there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
            }
        }, 2000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link that reaches this activity while it is already running is handled at once,
        // without the initial delay.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUpFinish(AppData appData, com.fm.openinstall.model.Error error) {
            super.onWakeUpFinish(appData, error);
            // After the adapter's own handling, this routes through jumpActivity only when the
            // adapter did not pass the data on to onWakeUp, which routes by itself.
            if (error != null || appData == null) {
                jumpActivity();
            }
        }

        @Override
        public void onWakeUp(final AppData appData) {
            appData.getChannel();
            String bindData = appData.getData();
            // Non-empty bind data changes only the logged-out path, where an invitation code may
            // be saved. A logged-in user still goes home, and empty data falls back to
            // jumpActivity.
            if (!PyUtils.isEmpty(bindData)) {
                if (TextUtils.isEmpty(PersonalPreferences.getToken())) {
                    // A substring check runs before parsing, so the data is parsed as JSON only
                    // when "invitCode" appears in it.
                    if (bindData.indexOf("invitCode") != -1) {
                        JSONObject resultObject = JSONObject.parseObject(bindData);
                        PersonalPreferences.setRecommend(resultObject.getString("invitCode"));
                    }
                    if (hasSimCard(context) && isMobile(context)) {
                        ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                    } else {
                        ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                    }
                } else {
                    ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
                }
            } else {
                jumpActivity();
            }
        }
    };

    /**
     * Routing depends only on whether a token is stored. Every target is opened through
     * ActivityCollector.startCleanActivity.
     */
    private void jumpActivity() {
        if (TextUtils.isEmpty(PersonalPreferences.getToken())) {
            if (hasSimCard(context) && isMobile(context)) {
                ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
            } else {
                ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
            }
        } else {
            ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        wakeUpAdapter = null;
    }
}
