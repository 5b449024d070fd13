/*
 * Collects feedback text in a single field. Tapping submit with non-empty text shows a loader,
 * then after a one-second delay shows a confirmation toast, clears the field and hides the loader.
 * Empty text gets a "请输入内容" prompt instead.
 */
package com.cydavel.personal.view.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

/**
 * 建议
 */
public class ProposalActivity extends BaseActivity {
    private NavigationBarView proposal_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal);
        initView();
    }

    private void initView() {
        proposal_bar = findViewById(R.id.proposal_bar);
        proposal_bar.getTitleView().setText("帮助与反馈");
        proposal_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        findViewById(R.id.proposal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty treats only zero length as empty, so text made of only spaces
                // is accepted.
                if (!TextUtils.isEmpty(((EditText) findViewById(R.id.proposal_content)).getText().toString())) {
                    Loader.showLoading(context, getApplication());
                    // The Handler is created on the UI thread, so the delayed runnable also runs
                    // there and can touch views; the field is looked up again inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, "已提交，后台工作人员将及时为您处理");
                            ((EditText) findViewById(R.id.proposal_content)).setText("");
                            Loader.stopLoading();
                        }
                    }, 1000);
                } else {
                    ToastUtil.showToast(context, "请输入内容");
                }
            }
        });
    }
}
