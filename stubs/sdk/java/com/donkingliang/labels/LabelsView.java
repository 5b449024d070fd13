/*
 * Stand-in for the LabelsView library's LabelsView: a ViewGroup that shows a list of labels as
 * TextViews laid out in wrapping rows. Depending on its select type (XML attribute "selectType",
 * an enum NONE=1, SINGLE=2, SINGLE_IRREVOCABLY=3, MULTI=4 or the name as a string; default NONE;
 * or setSelectType) a tap selects or deselects a label before OnLabelClickListener is called;
 * in MULTI a tap deselects only while more than "minSelect" (XML attribute, default 0) are selected;
 * selected labels are setSelected(true) and drawn with another background and text colour.
 * getSelectLabels() lists the selected positions in the order they were selected.
 */
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out labels in wrapping rows, and on a tap changes the selection by the select type; in
 * MULTI, minSelect keeps that many labels selected. Unlike the library, only the selectType and
 * minSelect XML attributes are read. Attributes for label colours, backgrounds, text size, margins
 * or a maximum selection have no effect.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    /** 选择模式 */
    public enum SelectType {
        NONE(1), SINGLE(2), SINGLE_IRREVOCABLY(3), MULTI(4);

        final int value;

        SelectType(int value) {
            this.value = value;
        }

        static SelectType get(String text) {
            if (text == null) {
                return null;
            }
            for (SelectType type : values()) {
                if (type.name().equalsIgnoreCase(text) || String.valueOf(type.value).equals(text)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** 标签点击 */
    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private static final int NORMAL_TEXT_COLOR = Color.parseColor("#666666");
    private static final int NORMAL_BG_COLOR = Color.parseColor("#F5F5F5");
    private static final int NORMAL_BORDER_COLOR = Color.parseColor("#DDDDDD");
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;
    private static final int SELECTED_BG_COLOR = Color.parseColor("#7D3DFF");

    private final List<Object> mLabels = new ArrayList<>();
    /** 选中的位置，按选中的先后 */
    private final List<Integer> mSelects = new ArrayList<>();
    private SelectType mSelectType = SelectType.NONE;
    private int mMinSelect;
    private OnLabelClickListener mLabelClickListener;

    private final int mWordMargin;
    private final int mLineMargin;
    private final int mPaddingH;
    private final int mPaddingV;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Margins and padding are fixed here, where the library takes them from its XML
        // attributes.
        mWordMargin = dp(8);
        mLineMargin = dp(8);
        mPaddingH = dp(10);
        mPaddingV = dp(4);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("minSelect".equals(attrs.getAttributeName(i))) {
                    mMinSelect = attrs.getAttributeIntValue(i, 0);
                }
                if ("selectType".equals(attrs.getAttributeName(i))) {
                    SelectType type = SelectType.get(attrs.getAttributeValue(i));
                    if (type == null) {
                        type = SelectType.get(String.valueOf(attrs.getAttributeIntValue(i, 1)));
                    }
                    if (type != null) {
                        mSelectType = type;
                    }
                }
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** 设置标签，原有的选中被清除 */
    public void setLabels(List<String> labels) {
        mSelects.clear();
        mLabels.clear();
        removeAllViews();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                String text = labels.get(i);
                mLabels.add(text);
                addView(createLabel(text, i));
            }
        }
        refreshStates();
        requestLayout();
    }

    private TextView createLabel(String text, int position) {
        TextView label = new TextView(getContext());
        label.setText(text);
        // Text size, colours and backgrounds are fixed in this stub (see refreshStates), where the
        // library uses its label attributes.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
        label.setTag(position);
        label.setOnClickListener(this);
        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public void setSelectType(SelectType selectType) {
        mSelectType = selectType == null ? SelectType.NONE : selectType;
        clearAllSelect();
    }

    /** 选中给定位置的标签（NONE 模式下不选，单选模式只取第一个） */
    public void setSelects(List<Integer> positions) {
        if (positions == null || mSelectType == SelectType.NONE) {
            return;
        }
        for (Integer position : positions) {
            if (position == null || position < 0 || position >= mLabels.size()) {
                continue;
            }
            if (mSelectType != SelectType.MULTI) {
                mSelects.clear();
                mSelects.add(position);
                break;
            }
            if (!mSelects.contains(position)) {
                mSelects.add(position);
            }
        }
        refreshStates();
    }

    public void clearAllSelect() {
        mSelects.clear();
        refreshStates();
    }

    /** 选中的位置，按选中的先后 */
    public List<Integer> getSelectLabels() {
        return new ArrayList<>(mSelects);
    }

    /** 选中的标签数据，顺序同 getSelectLabels（调用方按 List<String> 用，可直接赋值或强转） */
    @SuppressWarnings("rawtypes")
    public List getSelectLabelDatas() {
        List<Object> datas = new ArrayList<>();
        for (Integer position : mSelects) {
            datas.add(mLabels.get(position));
        }
        return datas;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mLabelClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TextView) || !(v.getTag() instanceof Integer)) {
            return;
        }
        TextView label = (TextView) v;
        int position = (Integer) v.getTag();
        Integer boxed = position;
        switch (mSelectType) {
            case SINGLE:
                if (mSelects.contains(boxed)) {
                    mSelects.clear();
                } else {
                    mSelects.clear();
                    mSelects.add(boxed);
                }
                break;
            case SINGLE_IRREVOCABLY:
                mSelects.clear();
                mSelects.add(boxed);
                break;
            case MULTI:
                if (!mSelects.contains(boxed)) {
                    mSelects.add(boxed);
                } else if (mSelects.size() > mMinSelect) {
                    mSelects.remove(boxed);
                }
                break;
            default:
                break;
        }
        refreshStates();
        if (mLabelClickListener != null) {
            mLabelClickListener.onLabelClick(label, mLabels.get(position), position);
        }
    }

    /** 按选中状态刷新每个标签的外观 */
    private void refreshStates() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean selected = mSelects.contains(i);
            label.setSelected(selected);
            label.setTextColor(selected ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(3));
            bg.setColor(selected ? SELECTED_BG_COLOR : NORMAL_BG_COLOR);
            bg.setStroke(Math.max(1, dp(0.5f)), selected ? SELECTED_BG_COLOR : NORMAL_BORDER_COLOR);
            label.setBackground(bg);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = Math.min(child.getMeasuredWidth(), Math.max(0, maxLineWidth));
            int h = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + mWordMargin + w > maxLineWidth) {
                // 换行
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight + mLineMargin;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? mWordMargin : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        widest = Math.max(widest, lineWidth);
        totalHeight += lineHeight;

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = Math.min(child.getMeasuredWidth(), Math.max(0, maxRight - getPaddingLeft()));
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mLineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mWordMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
