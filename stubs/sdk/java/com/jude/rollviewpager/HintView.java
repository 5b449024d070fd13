/*
 * Stand-in for the RollViewPager library's HintView: the page indicator shown over a
 * RollPagerView (told the page count, then the current page).
 */
package com.jude.rollviewpager;

public interface HintView {

    /** length 页，gravity 为指示器在行内的对齐 */
    void initView(int length, int gravity);

    void setCurrent(int current);
}
