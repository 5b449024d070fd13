/*
 * Draws an EditText as a row of six equal boxes with a dot for each entered digit. The constructor
 * sets a numeric password input type and a 6-character LengthFilter, which keep the text to six
 * digits. onDraw never calls super, so it fully replaces normal text drawing, and the typed digits
 * and the cursor are never shown.
 */
package com.cydavel.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 支付密码输入框：6 位数字，每位画成一个格子，已输入的位显示圆点
 */
public class PayPsdInputView extends AppCompatEditText {
    private static final int MAX_COUNT = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});
        setCursorVisible(false);
        setBackgroundColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.GRAY);
        dotPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each box is one sixth of the width. A 600px view gives 100px boxes, so box 2 spans x
        // 201..299 after a 1px inset on each side.
        float width = (float) getWidth() / MAX_COUNT;
        float height = getHeight();
        // When getText() is null, no dots are drawn.
        int length = getText() == null ? 0 : getText().length();
        for (int i = 0; i < MAX_COUNT; i++) {
            canvas.drawRect(i * width + 1, 1, (i + 1) * width - 1, height - 1, borderPaint);
            if (i < length) {
                // The dot is centered in its box, with a radius of one eighth of the box's shorter
                // side: 100x80 boxes give radius 10.
                canvas.drawCircle(i * width + width / 2, height / 2, Math.min(width, height) / 8, dotPaint);
            }
        }
    }
}
