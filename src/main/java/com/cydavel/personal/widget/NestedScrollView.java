/*
 * Extends the support NestedScrollView so that every scroll position change is passed to one
 * optional listener, along with this view and the new and old offsets.
 */
package com.cydavel.personal.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * ScrollView滑动监听
 */

public class NestedScrollView extends android.support.v4.widget.NestedScrollView {
    /**
     * Holds one listener at a time. Setting a new one replaces the old one, and null stops the
     * callbacks.
     */
    private ScrollViewListener scrollViewListener = null;

    public NestedScrollView(@NonNull Context context) {
        super(context);
    }

    public NestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the base view finishes its own scroll handling before the listener
        // sees the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null){
            scrollViewListener.onScrollChanged(this, l,  t,  oldl,  oldt);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(NestedScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
