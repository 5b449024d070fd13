/*
 * Settings screen: taps on the help, contact, agreement and privacy rows open their screens, the
 * installed version name is shown, and the logout button signs the user out. Logout resets the app
 * badge and clears stored user data, then restarts at one of two login screens depending on the
 * SIM and mobile-network checks.
 */
package com.cydavel.personal.view.activity.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.util.BadgesUtils;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.PrivacyActivity;
import com.cydavel.personal.view.activity.ServiceAgreementActivity;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView set_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
    }

    private void initView() {
        set_bar = findViewById(R.id.set_bar);
        set_bar.setTitle("设置");
        set_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        // All four rows share this activity's onClick, which dispatches by view id.
        findViewById(R.id.set_help_feedback).setOnClickListener(this);
        findViewById(R.id.set_contact_us).setOnClickListener(this);
        findViewById(R.id.set_service_agreement).setOnClickListener(this);
        findViewById(R.id.set_service_privacy).setOnClickListener(this);

        // Reads the app's own package info; any exception is only logged, and the version text
        // stays as the layout set it.
        try {
            //获取包管理器
            PackageManager pm = getPackageManager();
            //获取包信息
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.set_virsion)).setText(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.set_out_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge count is reset to 0 before stored user data is removed.
                BadgesUtils.setBadges(context, 0);
                PersonalPreferences.removeData();
                // hasSimCard and isMobile are not declared here, so they come from BaseActivity;
                // both must be true to open LoginActivity, otherwise PhoneLoginActivity opens.
                if (hasSimCard(context) && isMobile(context)) {
                    ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                } else {
                    ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four rows fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.set_contact_us:
                //联系我们
                startActivity(new Intent(context, ContactActivity.class));
                break;
            case R.id.set_help_feedback:
                //帮助与反馈
                startActivity(new Intent(context, ProposalActivity.class));
                break;
            case R.id.set_service_agreement:
                //服务协议
                startActivity(new Intent(context, ServiceAgreementActivity.class));
                break;
            case R.id.set_service_privacy:
                //隐私协议
                startActivity(new Intent(context, PrivacyActivity.class));
                break;
            default:
                break;
        }
    }

}
