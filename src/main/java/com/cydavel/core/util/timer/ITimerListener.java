package com.cydavel.core.util.timer;

/**
 * 定时器回调；在 Timer 自己的后台线程上调用，界面操作需切回主线程
 */
public interface ITimerListener {
    void onTimer();
}
