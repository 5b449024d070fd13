/*
 * Shows the deposit introduction and opens PayMarginActivity with request code 10001. When that
 * screen returns result code 10002, this one finishes too. It passes result code 10002 on to its
 * own caller only when the returned "isRefresh" extra is true or absent.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

public class MarginTipActivity extends BaseActivity{
    private NavigationBarView margin_tip_bar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_tip);
        initView();
    }

    private void initView() {
        margin_tip_bar = (NavigationBarView)findViewById(R.id.margin_tip_bar);
        margin_tip_bar.setTitle("安全保证金");
        // The back button shows the button_close drawable and finishes without setting a result.
        margin_tip_bar.setBackViewImage(R.drawable.button_close);
        margin_tip_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.margin_tip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PayMarginActivity.class);
                startActivityForResult(intent,10001);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10001 && resultCode == 10002){
            // getBooleanExtra defaults to true, so a missing "isRefresh" extra also passes the
            // refresh result on; an explicit false only closes this screen.
            if(data.getBooleanExtra("isRefresh",true)){
                Intent intent = new Intent();
                setResult(10002, intent);
            }
            // Runs for either value, so a return with 10002 always closes this screen as well.
            finish();
        }
    }
}
