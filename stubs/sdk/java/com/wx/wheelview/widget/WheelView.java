/*
 * Stand-in for the WheelView library's WheelView: a ListView-based picker wheel. It shows
 * wheelSize rows, the selected row sits in the middle (between two lines with the Holo skin) and
 * is drawn with the selected style. A tap on a row selects it, a scroll selects the row that stops
 * in the middle, setSelection selects by code. join/joinDatas link a child wheel whose data is
 * replaced by joinDatas.get(selected item) whenever this wheel's selection changes.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;
import java.util.Map;

/**
 * Wraps a ListView inside a FrameLayout, whereas the library's WheelView is itself a ListView, so
 * ListView methods cannot be called on this object directly.
 */
public class WheelView<T> extends FrameLayout {

    /** 皮肤：None 不画线，Holo 在选中行上下各画一条线 */
    public enum Skin {
        /**
         * Only None and Holo exist here; the library's Skin also has Common, which has no
         * counterpart in this stub.
         */
        None, Holo
    }

    /** 行文字样式，-1 表示不改 */
    public static class WheelViewStyle {
        public int textColor = -1;
        public int selectedTextColor = -1;
        /** 单位 sp */
        public int textSize = -1;
        public int selectedTextSize = -1;
        public int holoBorderColor = -1;
    }

    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#dedede");

    private final ListView mListView;
    private final RowAdapter mRowAdapter = new RowAdapter();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;

    private BaseWheelAdapter<T> mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mRowAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mRowAdapter.notifyDataSetInvalidated();
        }
    };
    private int mSelection = 0;
    private int mWheelSize = 3;
    private Skin mSkin = Skin.None;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private WheelView<?> mJoinWheel;
    private Map<String, ? extends List<?>> mJoinDatas;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mBorderPaint.setStrokeWidth(Math.max(1f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics())));
        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setClipToPadding(false);
        mListView.setAdapter(mRowAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applySelection(position, true);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snapToCenter();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mRowAdapter.notifyDataSetChanged();
    }

    /** 设置数据；选中位置超出新数据时回到第一行 */
    public void setWheelData(List<T> list) {
        if (mAdapter == null) {
            throw new IllegalStateException("setWheelAdapter must be called before setWheelData");
        }
        mAdapter.setData(list);
        applySelection(mSelection, true);
    }

    public void setSkin(Skin skin) {
        mSkin = skin == null ? Skin.None : skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style == null ? new WheelViewStyle() : style;
        mRowAdapter.notifyDataSetChanged();
        invalidate();
    }

    /** 可见的行数（奇数，选中行在正中） */
    public void setWheelSize(int wheelSize) {
        if (wheelSize < 1) {
            throw new IllegalArgumentException("wheel size must be at least 1");
        }
        // An even size is rounded up to the next odd number, so 4 gives 5 visible rows, where the
        // library throws an exception for an even wheel size.
        mWheelSize = wheelSize % 2 == 0 ? wheelSize + 1 : wheelSize;
        requestLayout();
    }

    /** 选中第 position 行（还没有数据时记下，数据到了再选） */
    public void setSelection(int position) {
        if (count() == 0) {
            mSelection = Math.max(0, position);
            return;
        }
        applySelection(position, true);
    }

    /** 选中的位置 */
    public int getSelection() {
        return mSelection;
    }

    /** 当前停在中间（选中）的位置 */
    public int getCurrentPosition() {
        return mSelection;
    }

    /** 联动的下级滚轮 */
    public void join(WheelView<?> wheelView) {
        mJoinWheel = wheelView;
    }

    /** 下级滚轮的数据：键为本滚轮选中项的 toString() */
    public void joinDatas(Map<String, ? extends List<?>> datas) {
        mJoinDatas = datas;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private void applySelection(int position, boolean notify) {
        int count = count();
        if (position < 0 || position >= count) {
            position = 0;
        }
        mSelection = position;
        mRowAdapter.notifyDataSetChanged();
        if (count > 0) {
            mListView.setSelectionFromTop(position, 0);
        }
        if (notify) {
            updateJoin();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateJoin() {
        if (mJoinWheel == null || mJoinDatas == null || count() == 0) {
            return;
        }
        Object item = mAdapter.getItem(mSelection);
        List data = mJoinDatas.get(String.valueOf(item));
        mJoinWheel.mSelection = 0;
        ((WheelView) mJoinWheel).setWheelData(data);
    }

    /** 滚动停下后，选中离中线最近的一行并把它摆正 */
    private void snapToCenter() {
        int childCount = mListView.getChildCount();
        if (childCount == 0 || count() == 0) {
            return;
        }
        int center = mListView.getHeight() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        int position = mListView.getFirstVisiblePosition() + best;
        if (position < 0 || position >= count()) {
            return;
        }
        View child = mListView.getChildAt(best);
        if (position != mSelection) {
            applySelection(position, true);
        } else if (child.getTop() != mListView.getPaddingTop()) {
            mListView.setSelectionFromTop(position, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int height = mWheelSize * mItemHeight;
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 上下留白，使第一行和最后一行也能停在正中
        int pad = Math.max(0, (h - mItemHeight) / 2);
        mListView.setPadding(0, pad, 0, pad);
        if (count() > 0) {
            mListView.setSelectionFromTop(mSelection, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) {
            mBorderPaint.setColor(mStyle.holoBorderColor != -1 ? mStyle.holoBorderColor : DEFAULT_BORDER_COLOR);
            float top = (getHeight() - mItemHeight) / 2f;
            float bottom = top + mItemHeight;
            canvas.drawLine(0, top, getWidth(), top, mBorderPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, mBorderPaint);
        }
    }

    private void styleRow(View row, boolean selected) {
        TextView text = findText(row);
        if (text == null) {
            return;
        }
        int color = selected ? mStyle.selectedTextColor : mStyle.textColor;
        int size = selected ? mStyle.selectedTextSize : mStyle.textSize;
        if (color != -1) {
            text.setTextColor(color);
        }
        if (size != -1) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof WheelItem) {
            return ((WheelItem) view).getTextView();
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 给列表用的适配器：行来自 wheel adapter，高度固定，并按是否选中设置样式 */
    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return count();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = mAdapter.getView(position, convertView, parent);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
            row.setSelected(position == mSelection);
            styleRow(row, position == mSelection);
            return row;
        }
    }
}
