/*
 * Shows a full-screen guide of three image pages on first launch and clears the first-start flag
 * as soon as it opens. The enter button appears only while the last page is showing. Tapping it
 * routes by the stored token. With no token it goes to LoginActivity when both the SIM and mobile
 * checks pass, and to PhoneLoginActivity otherwise. With a token it goes straight to HomeActivity.
 * Every route goes through ActivityCollector.startCleanActivity.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.guide.CallBack;
import com.cydavel.core.widget.guide.GuideCustomViews;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.login.LoginActivity;
import com.cydavel.personal.view.activity.login.PhoneLoginActivity;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity implements CallBack {
    private GuideCustomViews guide_view;
    private TextView guide_view_btn;
    /**
     * The order of the pages, and the array length that decides which position counts as the last
     * page.
     */
    private final int[] mPageImages = {R.drawable.guide_bg_1,
            R.drawable.guide_bg_2,
            R.drawable.guide_bg_3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        //软件第一次启动属性改为为否
        PersonalPreferences.setIsFirstStart(false);

        initView();
    }

    /**
     *  初始化View
     */
    private void initView() {
        guide_view = findViewById(R.id.guide_view);
        guide_view_btn = findViewById(R.id.guide_view_btn);

        guide_view.setData(mPageImages,null, this);
        guide_view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PyUtils.isEmpty(PersonalPreferences.getToken())){
                    // Both checks must pass for LoginActivity; if either fails, PhoneLoginActivity
                    // is used.
                    if(hasSimCard(context) && isMobile(context)){
                        ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class),context);
                    }else{
                        ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class),context);
                    }
                }else{
                    ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class),context);
                }
            }
        });
    }

    @Override
    public void callSlidingPosition(int position) {
        // With three pages the button shows only at position 2, and swiping back to page 0 or 1
        // hides it again.
        if(position==mPageImages.length-1){
            guide_view_btn.setVisibility(View.VISIBLE);
        }else {
            guide_view_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void callSlidingLast() {

    }

    @Override
    public void onClickLastListener() {

    }

}
