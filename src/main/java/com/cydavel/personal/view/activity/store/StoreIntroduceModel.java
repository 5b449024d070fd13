/*
 * Shows two fixed template texts for a store introduction. Tapping one returns its text in the
 * text extra with result code 10002 and closes the screen. Back finishes without setting a result,
 * so the caller gets Android's default cancelled result.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

public class StoreIntroduceModel extends BaseActivity {

    private NavigationBarView introduce_model_bar;
    private TextView introduce_model_1;
    private TextView introduce_model_2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_model);

        initView();
    }

    private void initView() {
        introduce_model_bar = (NavigationBarView) findViewById(R.id.introduce_model_bar);
        introduce_model_bar.setTitle("模板");
        introduce_model_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();//返回键，直接finish
            }

            @Override
            public void onRightClick() {
            }
        });

        introduce_model_1 = (TextView) findViewById(R.id.introduce_model_1);
        introduce_model_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is read at tap time, so the returned value is whatever the layout
                // currently shows in that view.
                intent.putExtra("text", introduce_model_1.getText().toString());
                setResult(10002, intent);
                finish();
            }
        });

        introduce_model_2 = (TextView) findViewById(R.id.introduce_model_2);
        introduce_model_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Same contract as the first template: text extra plus code 10002, which callers
                // check for.
                intent.putExtra("text", introduce_model_2.getText().toString());
                setResult(10002, intent);
                finish();
            }
        });
    }

}
