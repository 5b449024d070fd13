/*
 * Stand-in for the ExpandableTextView library's view: a TextView for a long text. setContent shows
 * it; text longer than a few lines is cut to those lines and ends with "...展开", and a tap shows
 * the whole text ending with "收起" (a tap again collapses it).
 */
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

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

    private StaticLayout layoutOf(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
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
        StaticLayout full = layoutOf(mContent, width);
        mExpandable = full.getLineCount() > COLLAPSED_LINES;
        if (!mExpandable) {
            setText(mContent);
            return;
        }
        if (mExpanded) {
            setText(withToggle(mContent, CONTRACT_TEXT));
            return;
        }
        // 取前几行，再从尾部去字，直到加上 "...展开" 仍在这几行内
        int end = full.getLineEnd(COLLAPSED_LINES - 1);
        String head = trimEnd(mContent.substring(0, end));
        CharSequence collapsed = withToggle(head + ELLIPSIS, EXPAND_TEXT);
        while (head.length() > 0 && layoutOf(collapsed, width).getLineCount() > COLLAPSED_LINES) {
            head = trimEnd(head.substring(0, head.length() - 1));
            collapsed = withToggle(head + ELLIPSIS, EXPAND_TEXT);
        }
        setText(collapsed);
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
