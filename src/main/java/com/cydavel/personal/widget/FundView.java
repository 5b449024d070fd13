/*
 * Shows a dialog, inflated from custom_fund_view, that is 80% of the screen width. Tapping
 * outside, the close view or the confirm view dismisses it. It keeps no state: a caller only
 * constructs it and calls show(), which runs onCreate to build the content.
 */
package com.cydavel.personal.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cydavel.personal.R;

/**
 * 收益中心的"疑问"说明弹窗：解释可提现金额、累计收益、已使用收益与今日 / 月报各项数据的含义。
 */
public class FundView extends Dialog implements View.OnClickListener {

    public FundView(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_fund_view);
        Window window = getWindow();
        // Layout params are changed only when a window exists; otherwise the width is left
        // unchanged.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 左右各留出屏幕宽度的 1/10
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
        // Both views share one listener, and onClick does not check which view was tapped.
        findViewById(R.id.custom_fund_view_close).setOnClickListener(this);
        findViewById(R.id.custom_fund_view_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
