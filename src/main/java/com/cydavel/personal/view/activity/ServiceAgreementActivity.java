/*
 * Shows the agreement layout under a navigation bar whose back action closes the screen and whose
 * right action does nothing.
 */
package com.cydavel.personal.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

public class ServiceAgreementActivity extends BaseActivity {
    private NavigationBarView service_agreement_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        initView();
    }

    private void initView() {
        service_agreement_bar = (NavigationBarView) findViewById(R.id.service_agreement_bar);
        // The bar's title is set in code, not in the layout.
        service_agreement_bar.setTitle("星程服务协议");
        service_agreement_bar.setClickCallback(new NavigationBarView.ClickCallback() {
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
