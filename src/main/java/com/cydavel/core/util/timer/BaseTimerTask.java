/*
 * Adapts ITimerListener to java.util.TimerTask. Each run calls onTimer on the Timer's thread; with
 * a null listener, runs do nothing.
 */
package com.cydavel.core.util.timer;

import java.util.TimerTask;

/**
 * 每次执行都通知 ITimerListener 的 TimerTask，配合 java.util.Timer 使用
 */
public class BaseTimerTask extends TimerTask {

    private final ITimerListener mTimerListener;

    public BaseTimerTask(ITimerListener timerListener) {
        this.mTimerListener = timerListener;
    }

    @Override
    public void run() {
        if (mTimerListener != null) {
            mTimerListener.onTimer();
        }
    }
}
