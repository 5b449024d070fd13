/*
 * Stand-in for the RollViewPager library's LoopPagerAdapter: pages come from getView for
 * getRealCount() real items; with two or more it presents a large count, so the pager can go on
 * past either end, page n showing item n % getRealCount().
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    /** 每个真实页重复的次数 */
    private static final int LOOP_TIMES = 10000;

    /** viewPager: the RollPagerView that shows it (it follows the adapter's changes itself) */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    /** 第 position 个真实页 */
    public abstract View getView(ViewGroup container, int position);

    /** 真实页数 */
    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * LOOP_TIMES;
    }

    /** 开始时停的页：在中间，且正好是第 0 个真实页 */
    public int getStartPosition() {
        int real = getRealCount();
        return real <= 1 ? 0 : real * (LOOP_TIMES / 2);
    }

    /** 页号对应的真实页 */
    public int getRealPosition(int position) {
        int real = getRealCount();
        return real == 0 ? 0 : position % real;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, getRealPosition(position));
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据变了就重建页面
        return POSITION_NONE;
    }
}
