/*
 * Shows the privacy-policy page. The layout supplies the content, the title is set in code, and
 * the back button closes the screen; the right button does nothing.
 */
package com.cydavel.personal.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    private NavigationBarView privacy_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initView();
    }

    private void initView() {
        privacy_bar = findViewById(R.id.privacy_bar);
        privacy_bar.setTitle("隐私政策");
        privacy_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }
}
