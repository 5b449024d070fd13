package com.cydavel.core.app;

import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转工具
 */
public class ActivityCollector {

    private ActivityCollector() {
    }

    /**
     * 打开新页面并清空它后面的任务栈：返回键不会再回到之前的任何页面
     *
     * @param intent  要打开的页面
     * @param context 当前上下文（Activity 或 Application）
     */
    public static void startCleanActivity(Intent intent, Context context) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
