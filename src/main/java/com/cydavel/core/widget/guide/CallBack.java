package com.cydavel.core.widget.guide;

/**
 * 引导页回调
 */
public interface CallBack {
    /**
     * 当前显示的页（从 0 开始），打开时也会报一次第 0 页
     */
    void callSlidingPosition(int position);

    /**
     * 在最后一页继续向后滑
     */
    void callSlidingLast();

    /**
     * 点击了最后一页
     */
    void onClickLastListener();
}
