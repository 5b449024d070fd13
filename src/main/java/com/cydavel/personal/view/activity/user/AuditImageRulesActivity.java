/*
 * Shows a sample photo and caption for one side of an identity card, chosen by the integer "type"
 * extra, and hands result code 10002 back to the caller when its button is tapped; closing through
 * the navigation bar finishes without setting any result.
 */
package com.cydavel.personal.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

/**
 * 审核图片规范
 */
public class AuditImageRulesActivity extends BaseActivity {
    private NavigationBarView audit_image_rules_bar;

    //类型 0:正面  1：反面
    private int type;
    private TextView audit_image_rules_text;
    private ImageView audit_image_rules_image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_image_rules);
        initView();

    }

    //初始化页面
    private void initView() {
        // A missing extra defaults to 0, so the front sample is shown; any value other than 0, not
        // only 1, selects the back sample.
        type = getIntent().getIntExtra("type", 0);

        audit_image_rules_bar = findViewById(R.id.audit_image_rules_bar);
        audit_image_rules_bar.setTitle("图片要求");
        audit_image_rules_bar.setBackViewImage(R.drawable.button_close_fine);
        audit_image_rules_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        audit_image_rules_text = findViewById(R.id.audit_image_rules_text);
        audit_image_rules_image = findViewById(R.id.audit_image_rules_image);
        // Caption and image are switched together, so each caption always pairs with its matching
        // sample drawable.
        if (type == 0) {
            audit_image_rules_text.setText("身份证正面拍照事例");
            audit_image_rules_image.setImageResource(R.drawable.id_front);
        } else {
            audit_image_rules_text.setText("身份证反面拍照事例");
            audit_image_rules_image.setImageResource(R.drawable.id_behind);
        }

        findViewById(R.id.audit_image_rules_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting 10002 before finish is what the caller receives; leaving by the bar's
                // close button sets nothing, so the caller gets Android's default canceled result
                // instead.
                Intent intent = new Intent();
                setResult(10002, intent);
                finish();
            }
        });
    }


}
