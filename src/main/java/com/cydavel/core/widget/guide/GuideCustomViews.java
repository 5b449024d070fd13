/*
 * Full-screen guide pager: a ViewPager shows one CENTER_CROP image per resource id, and a row of
 * dots near the bottom marks the current page. setData() copies the images, picks the dot
 * drawables, rebuilds one dot per page, installs a fresh adapter and reports page 0. After that,
 * the page-change listener keeps the dots and the CallBack in step with swiping. The listener, the
 * adapter and setData() share mPageImages, mCallBack and mDragging, so setData() is the call that
 * makes the view live.
 */
package com.cydavel.core.widget.guide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydavel.core.R;

/**
 * 引导页：ViewPager 逐页显示给定的图片，底部是页码圆点。翻页、在最后一页继续后滑、
 * 点击最后一页都通过 {@link CallBack} 通知（进入按钮由页面自己放，按回调显示）。
 */
public class GuideCustomViews extends FrameLayout {

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    /**
     * Starts as an empty array, so the adapter and the scroll check see zero pages before
     * setData() is called, rather than hitting a null array.
     */
    private int[] mPageImages = new int[0];
    private int mSelectedDot = R.drawable.core_guide_dot_selected;
    private int mNormalDot = R.drawable.core_guide_dot_normal;
    private CallBack mCallBack;
    /**
     * True only while the pager reports SCROLL_STATE_DRAGGING. It limits the last-page callback to
     * swipes made by the user.
     */
    private boolean mDragging;

    public GuideCustomViews(Context context) {
        this(context, null);
    }

    public GuideCustomViews(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideCustomViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        // The pager is given a generated id because it is built in code and has no id from a
        // layout.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Lifts the dot row 30 dp above the bottom edge of this view.
        indicatorParams.bottomMargin = dp(30);
        addView(mIndicatorLayout, indicatorParams);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 最后一页上拖动却滑不动：用户想继续往后
                if (mDragging && position == mPageImages.length - 1 && positionOffsetPixels == 0) {
                    mDragging = false;
                    if (mCallBack != null) {
                        mCallBack.callSlidingLast();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                if (mCallBack != null) {
                    mCallBack.callSlidingPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state other than DRAGGING (settling or idle) clears the flag.
                mDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
    }

    /**
     * @param pageImages      每页的图片资源
     * @param indicatorImages 页码圆点的图片 {选中, 未选中}，为 null 时用默认圆点
     * @param callBack        回调
     */
    public void setData(int[] pageImages, int[] indicatorImages, CallBack callBack) {
        // The array is copied, so later changes to the caller's array do not reach the pager. A
        // null array becomes zero pages with no dots.
        mPageImages = pageImages == null ? new int[0] : pageImages.clone();
        // Both drawables are replaced only when at least two ids are given. Otherwise the dots set
        // by an earlier call, or the defaults, stay in use.
        if (indicatorImages != null && indicatorImages.length >= 2) {
            mSelectedDot = indicatorImages[0];
            mNormalDot = indicatorImages[1];
        }
        mCallBack = callBack;

        // Removing the old dots first keeps the dot count equal to the page count when setData()
        // is called again.
        mIndicatorLayout.removeAllViews();
        int size = dp(8);
        for (int i = 0; i < mPageImages.length; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            mIndicatorLayout.addView(dot, params);
        }
        // A new adapter is set on each call, so the pager rebuilds its pages from the new
        // mPageImages.
        mViewPager.setAdapter(new GuidePagerAdapter());
        mViewPager.setCurrentItem(0, false);
        // The first dot and the page-0 report are set directly here rather than left to the
        // listener. No page is reported when there are zero images.
        updateIndicator(0);
        if (mCallBack != null && mPageImages.length > 0) {
            mCallBack.callSlidingPosition(0);
        }
    }

    /**
     * Marks exactly the dot at position. A position outside the dot range leaves every dot in the
     * normal state.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            ((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(i == position ? mSelectedDot : mNormalDot);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 30 dp at density 2.625 gives 78.75, which becomes
        // 78 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageImages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's ImageView is itself the key returned from instantiateItem, so a view
            // matches only its own object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(mPageImages[position]);
            // Only the last page gets a click listener. Taps on earlier pages do nothing.
            if (position == mPageImages.length - 1) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onClickLastListener();
                        }
                    }
                });
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added, using the key it returned.
            container.removeView((View) object);
        }
    }
}
