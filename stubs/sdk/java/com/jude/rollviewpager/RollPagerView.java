/*
 * Stand-in for the RollViewPager library's RollPagerView: a FrameLayout holding a ViewPager and,
 * at the bottom, an optional HintView. With a play delay above 0 and two or more pages it moves
 * to the next page every delay ms (a Handler; paused while touched or detached). A LoopPagerAdapter
 * starts in the middle of its large count, so it can be swiped past either end.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

/**
 * Runs a single repeating play task on a main-looper Handler that the setters, adapter changes,
 * touches and window attach all reschedule. Each schedulePlay first removes the pending task, so
 * at most one is queued. The hint view follows the real position that onPageSelected and
 * syncWithAdapter report.
 */
public class RollPagerView extends FrameLayout {

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PagerAdapter mAdapter;
    private HintView mHintView;
    private int mPlayDelay = 0;
    private boolean mTouching;

    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && realCount() > 1 && !mTouching) {
                int next = mViewPager.getCurrentItem() + 1;
                if (next >= mAdapter.getCount()) {
                    next = 0;
                }
                mViewPager.setCurrentItem(next, true);
            }
            schedulePlay();
        }
    };

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            syncWithAdapter();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs argument only goes to FrameLayout here: this stub reads no rollviewpager XML
     * attributes, so the play delay comes only from setPlayDelay, unlike the library's
     * RollPagerView, which also takes it from its rollviewpager_play_delay attribute.
     */
    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null) {
                    mHintView.setCurrent(realPosition(position));
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            if (adapter instanceof LoopPagerAdapter) {
                mViewPager.setCurrentItem(((LoopPagerAdapter) adapter).getStartPosition(), false);
            }
        }
        syncWithAdapter();
    }

    /** 自动翻页间隔（毫秒），0 为不自动翻页 */
    public void setPlayDelay(int delay) {
        mPlayDelay = delay;
        schedulePlay();
    }

    /** 翻页动画的时长（毫秒） */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            // 拿不到 ViewPager 的 Scroller 时用它自己的时长
        }
    }

    /** 页码指示器，null 为不显示 */
    public void setHintView(HintView hintView) {
        if (mHintView instanceof View) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        if (hintView instanceof View) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            View view = (View) hintView;
            view.setPadding(padding, padding, padding, padding);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        syncWithAdapter();
    }

    private int realCount() {
        if (mAdapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) mAdapter).getRealCount();
        }
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private int realPosition(int position) {
        if (mAdapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) mAdapter).getRealPosition(position);
        }
        return position;
    }

    /** 页数变化后：指示器重建，当前页不在范围内时回到起点 */
    private void syncWithAdapter() {
        if (mAdapter != null && mAdapter.getCount() > 0 && mViewPager.getCurrentItem() >= mAdapter.getCount()) {
            int start = mAdapter instanceof LoopPagerAdapter
                    ? ((LoopPagerAdapter) mAdapter).getStartPosition() : 0;
            mViewPager.setCurrentItem(start, false);
        }
        if (mHintView != null) {
            mHintView.initView(realCount(), Gravity.CENTER);
            mHintView.setCurrent(realPosition(mViewPager.getCurrentItem()));
        }
        schedulePlay();
    }

    private void schedulePlay() {
        mHandler.removeCallbacks(mPlayTask);
        if (mPlayDelay > 0 && realCount() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(mPlayTask, mPlayDelay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mHandler.removeCallbacks(mPlayTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                schedulePlay();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedulePlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mPlayTask);
        super.onDetachedFromWindow();
    }
}
