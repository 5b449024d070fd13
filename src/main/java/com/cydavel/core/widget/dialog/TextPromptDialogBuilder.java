/*
 * Builds a one-off prompt Dialog from values gathered by fluent setters, each of which stores a
 * field and returns the builder for chaining. build() reads the text fields once, so text set
 * after build() leaves that dialog unchanged. The two click handlers read sureListener and
 * cancelListener each time a button is tapped, so a listener set after build() still takes effect.
 * Each call to build() inflates and returns a new Dialog.
 */
package com.cydavel.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydavel.core.R;

/**
 * 文字提示对话框：标题、内容、确定和取消按钮。
 * 点任一按钮先关闭对话框再调用对应的监听；没有设置取消文字和取消监听时只显示确定按钮；
 * 标题为空时不显示标题。
 */
public class TextPromptDialogBuilder {

    private final Context context;
    private String title;
    private String message;
    private String sureText;
    private String cancelText;
    private View.OnClickListener sureListener;
    private View.OnClickListener cancelListener;
    /**
     * Defaults to true, so a dialog built without setCancelable can be closed with the back key or
     * by a tap outside.
     */
    private boolean cancelable = true;

    public TextPromptDialogBuilder(Context context) {
        this.context = context;
    }

    public TextPromptDialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TextPromptDialogBuilder message(String message) {
        this.message = message;
        return this;
    }

    public TextPromptDialogBuilder sureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public TextPromptDialogBuilder cancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TextPromptDialogBuilder setSureOnClickListener(View.OnClickListener listener) {
        this.sureListener = listener;
        return this;
    }

    public TextPromptDialogBuilder setCancelOnClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /**
     * 返回键、点外部能否关闭对话框
     */
    public TextPromptDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context, R.style.core_Dialog);
        // Inflated without a parent view; setContentView at 142 attaches it to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_text_prompt, null);
        TextView titleView = (TextView) view.findViewById(R.id.core_prompt_title);
        TextView messageView = (TextView) view.findViewById(R.id.core_prompt_message);
        TextView sureView = (TextView) view.findViewById(R.id.core_prompt_sure);
        TextView cancelView = (TextView) view.findViewById(R.id.core_prompt_cancel);
        View divider = view.findViewById(R.id.core_prompt_divider);

        // Covers both null and "": either one hides the title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        // A null or empty sureText keeps whatever text the layout gives the confirm button.
        if (!TextUtils.isEmpty(sureText)) {
            sureView.setText(sureText);
        }
        // Null is the test here, not emptiness. cancelText("") with no cancel listener still shows
        // the cancel button with the layout's own text, because "" is not null. The divider is
        // hidden together with the cancel button, so the confirm button stands alone.
        boolean showCancel = cancelText != null || cancelListener != null;
        if (showCancel) {
            if (!TextUtils.isEmpty(cancelText)) {
                cancelView.setText(cancelText);
            }
        } else {
            cancelView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when the caller's listener
                // runs. If that listener throws, the dialog stays closed.
                dialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        dialog.setContentView(view);
        // The same flag drives both the back key and touches outside the dialog. They cannot be
        // set apart through this builder.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
