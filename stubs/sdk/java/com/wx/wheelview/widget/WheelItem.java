/*
 * Stand-in for the WheelView library's WheelItem: a wheel row, a centred single-line text.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WheelItem extends FrameLayout {

    private TextView mText;

    public WheelItem(Context context) {
        this(context, null);
    }

    public WheelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row holds text only; the library's WheelItem also has an image view for an icon.
        mText = new TextView(context);
        mText.setSingleLine(true);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(Color.BLACK);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    /** 行里的文字控件，WheelView 用它画选中/未选中的样式 */
    TextView getTextView() {
        return mText;
    }
}
