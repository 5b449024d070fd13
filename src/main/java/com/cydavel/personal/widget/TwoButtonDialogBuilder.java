/*
 * Builds a dialog with a title, a message and two buttons from an inflated layout. The fluent
 * setters only store text and listeners. build() copies them into the layout's views, wraps each
 * supplied listener so the dialog dismisses after it runs, and sizes the window to a fraction of
 * the screen width. Make every setter call before build(), because later calls do not reach a
 * dialog that is already built.
 */
package com.cydavel.personal.widget;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavel.personal.R;

/**
 * 自定义两个按钮的dialog
 */

public class TwoButtonDialogBuilder {

    private Context context;
    private int themeResId;
    /**
     * The content view that build() fills in. It must contain the title, message and both button
     * ids, because build() calls setText on each lookup without a null check.
     */
    private View layout;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener sureClickListener;
    private CharSequence title;
    private CharSequence message;
    private CharSequence sureText;
    private CharSequence cancelText;

    public TwoButtonDialogBuilder(Context context) {
        this(context, R.style.Dialog);
    }

    public TwoButtonDialogBuilder(Context context, int themeResId) {
        // Inflates the default two-button layout with no parent, so it has no layout params until
        // build() adds it to the dialog.
        this(context, themeResId, ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_tow_button_layout, null));
    }

    public TwoButtonDialogBuilder(Context context, int themeResId, View layout) {
        this.context = context;
        this.themeResId = themeResId;
        this.layout = layout;
    }

    public TwoButtonDialogBuilder title(CharSequence title) {
        this.title = title;
        return this;
    }

    public TwoButtonDialogBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    public TwoButtonDialogBuilder sureText(CharSequence sureText) {
        this.sureText = sureText;
        return this;
    }

    public TwoButtonDialogBuilder cancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }


    public TwoButtonDialogBuilder setSureOnClickListener(View.OnClickListener sureClickListener) {
        this.sureClickListener = sureClickListener;
        return this;
    }

    public TwoButtonDialogBuilder setCancelOnClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }

    public Dialog build() {

        Dialog dialog = new Dialog(context, themeResId);
        // The back key cannot close the dialog, so it ends only through a wrapped button handler
        // or a direct dismiss() call.
        dialog.setCancelable(false);
        dialog.addContentView(layout, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

        TextView title = (TextView) layout.findViewById(R.id.custom_two_button_dialog_title);
        final TextView message = (TextView) layout.findViewById(R.id.custom_two_button_dialog_message);
        TextView sure = (TextView) layout.findViewById(R.id.custom_two_right_button);
        TextView cancel = (TextView) layout.findViewById(R.id.custom_two_left_button);

        // Any text that was never set stays null, and TextView shows null as empty.
        title.setText(this.title);
        message.setText(this.message);
        sure.setText(this.sureText);
        cancel.setText(this.cancelText);

        final Dialog finalDialog = dialog;
        // The line count is only known after layout, so the check runs just before drawing. A
        // single-line message is centered, while longer ones keep the layout's own gravity.
        // Returning true lets the frame draw, and the listener stays registered, so the check
        // repeats on every draw.
        message.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 当dialog的内容只有一行时，设置居中对齐
                if (message.getLineCount() == 1) {
                    message.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });

        // If a listener was never set, its button gets no click handler here, so tapping it
        // neither calls back nor dismisses.
        if (sureClickListener != null) {
            layout.findViewById(R.id.custom_two_right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sureClickListener.onClick(v);
                    // Dismiss runs after the caller's handler, so the handler still sees the
                    // dialog showing.
                    finalDialog.dismiss();
                }
            });
        }

        if (cancelClickListener != null) {
            layout.findViewById(R.id.custom_two_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelClickListener.onClick(v);
                    finalDialog.dismiss();
                }
            });
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is 77.6% of the screen width, truncated to int; for example, a 1080-pixel-wide
        // screen gives 838 pixels.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.776);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

}
