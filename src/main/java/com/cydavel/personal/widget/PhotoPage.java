/*
 * Wraps ViewPager's touch interception and touch handling. An IllegalArgumentException thrown by
 * the superclass is swallowed, and the event is reported as not intercepted or not consumed.
 */
package com.cydavel.personal.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 大图浏览的 ViewPager。页面里的 PhotoView 缩放时多指事件可能让 ViewPager 的拦截判断
 * 抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉该异常，不拦截这次事件。
 */
public class PhotoPage extends ViewPager {

    public PhotoPage(Context context) {
        super(context);
    }

    public PhotoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false tells the parent this event was not consumed. Other exception types
            // still propagate.
            return false;
        }
    }
}
