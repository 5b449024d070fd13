/*
 * Shows a centered, full-width dialog holding a password input and hands the entered text, with
 * the stored price, to a callback. The constructor stores the price and listener. onCreate sets
 * the content and window, then watches the input so that reaching six characters fires the
 * listener and closes the dialog.
 */
package com.cydavel.personal.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cydavel.personal.R;

/**
 * 支付密码
 */

public class PayPasswordDialog extends Dialog {

    private Context mContext;
    /**
     * Passed through unchanged to onPwd, so the caller gets back the amount it opened the dialog
     * with.
     */
    private int price;
    private PayPsdInputView dialog_password;

    // 自定义的回调，用来获取支付密码
    private OnPayPwdListener onPayPwdListener;

    // 自定义的回调的set方法
    public void setOnPayPwdListener(OnPayPwdListener onPayPwdListener) {
        this.onPayPwdListener = onPayPwdListener;
    }

    // 自定义的接口，用来实现回调
    public interface OnPayPwdListener {
        void onPwd(String pwd, int price);
    }

    public PayPasswordDialog(@NonNull Context context, int price, OnPayPwdListener onPayPwdListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.price = price;
        setOnPayPwdListener(onPayPwdListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_password_view);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT width replaces the dialog's default width, so the window spans the screen
        // horizontally.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // 动画
        window.setWindowAnimations(R.style.PickerAnim);
        dialog_password = findViewById(R.id.dialog_password);
        dialog_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With fewer than six characters the dialog just waits. At six or more, the text
                // and price go to the listener first and the dialog is then dismissed.
                if (s.length() < 6) {
                    return;
                }
                onPayPwdListener.onPwd(s.toString(), price);
                dismiss();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
