/*
 * Shows a titled support page. Its back arrow finishes the page and its button opens the phone
 * dialer with a fixed number filled in.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

public class KeFuActivity extends BaseActivity {

    private NavigationBarView car_captain_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        initView();
    }

    private void initView() {
        car_captain_bar = findViewById(R.id.car_captain_bar);
        car_captain_bar.setTitle("专属客服");
        car_captain_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            // The right-hand bar button has no action on this page.
            @Override
            public void onRightClick() {

            }
        });

        findViewById(R.id.car_captain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and places no call, so no call permission
                // is involved. FLAG_ACTIVITY_NEW_TASK starts the dialer as a separate task.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
