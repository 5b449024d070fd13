/*
 * Stand-in for the ExpandableTextView library's view: a TextView for a long text. setContent shows
 * it; text longer than a few lines is cut to those lines and ends with "...展开", and a tap shows
 * the whole text ending with "收起" (a tap again collapses it). Lines are counted by measuring the
 * text character by character against the view's width (breaking at '\n' too).
 */
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts setContent's text to four lines ending in "...展开", and a tap shows all of it ending in
 * "收起". Unlike the library, the line count, toggle texts and colour are fixed, and the view's own
 * XML attributes are not read. Links or mentions in the text stay plain text.
 */
public class ExpandableTextView extends TextView {

    /** 收起时显示的行数 */
    private static final int COLLAPSED_LINES = 4;
    private static final String ELLIPSIS = "...";
    private static final String EXPAND_TEXT = "展开";
    private static final String CONTRACT_TEXT = "收起";
    private static final int TOGGLE_COLOR = Color.parseColor("#7D3DFF");

    private String mContent = "";
    private boolean mExpanded;
    /** 内容是否超过收起的行数（可展开） */
    private boolean mExpandable;
    private int mLaidOutWidth = -1;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpandable) {
                    mExpanded = !mExpanded;
                    render();
                }
            }
        });
    }

    /** 设置内容，回到收起状态 */
    public void setContent(String content) {
        mContent = content == null ? "" : content;
        mExpanded = false;
        render();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != mLaidOutWidth) {
            // 宽度定了才能算行数
            post(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        }
    }

    private int textWidth() {
        return getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
    }

    /** 逐字折行（遇到换行符换行），返回每行的结束位置 */
    private List<Integer> lineEnds(String text, int width) {
        List<Integer> ends = new ArrayList<>();
        TextPaint paint = getPaint();
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = start;
            while (end < length && text.charAt(end) != '\n'
                    && (end == start || paint.measureText(text, start, end + 1) <= width)) {
                end++;
            }
            ends.add(end);
            start = end < length && text.charAt(end) == '\n' ? end + 1 : end;
        }
        return ends;
    }

    private void render() {
        int width = textWidth();
        if (width <= 0) {
            // 还没布局：先整段显示，布局后再算
            mExpandable = false;
            setText(mContent);
            return;
        }
        mLaidOutWidth = getWidth();
        List<Integer> ends = lineEnds(mContent, width);
        mExpandable = ends.size() > COLLAPSED_LINES;
        if (!mExpandable) {
            setText(mContent);
            return;
        }
        if (mExpanded) {
            setText(withToggle(mContent, CONTRACT_TEXT));
            return;
        }
        // 前几行照搬，最后一行留出 "...展开" 的位置
        int lastStart = COLLAPSED_LINES == 1 ? 0 : ends.get(COLLAPSED_LINES - 2);
        if (lastStart < mContent.length() && mContent.charAt(lastStart) == '\n') {
            lastStart++;
        }
        float room = width - getPaint().measureText(ELLIPSIS + EXPAND_TEXT);
        int end = lastStart;
        while (end < ends.get(COLLAPSED_LINES - 1)
                && getPaint().measureText(mContent, lastStart, end + 1) <= room) {
            end++;
        }
        setText(withToggle(trimEnd(mContent.substring(0, end)) + ELLIPSIS, EXPAND_TEXT));
    }

    private static String trimEnd(String text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    private static CharSequence withToggle(String text, String toggle) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (toggle.equals(CONTRACT_TEXT)) {
            builder.append(' ');
        }
        int start = builder.length();
        builder.append(toggle);
        builder.setSpan(new ForegroundColorSpan(TOGGLE_COLOR), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
