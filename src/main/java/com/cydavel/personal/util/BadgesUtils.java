/*
 * setBadges clamps the count, looks up the launcher activity class through the package manager and
 * broadcasts it with the package name; a null context or a package without a launcher activity
 * returns without sending anything.
 */
package com.cydavel.personal.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：用启动器通用的 BADGE_COUNT_UPDATE 广播设置未读数，不发通知。
 * 不支持该广播的启动器会忽略它，因此这里只是尽力而为。
 */
public class BadgesUtils {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_BADGE_PACKAGE = "badge_count_package_name";
    public static final String EXTRA_BADGE_CLASS = "badge_count_class_name";

    /**
     * 设置角标数字，0 表示清除角标
     *
     * @param context 上下文
     * @param count   未读数，小于 0 按 0 处理
     */
    public static void setBadges(Context context, int count) {
        if (context == null) {
            return;
        }
        // Negative counts become 0, so -3 clears the badge just as 0 does.
        if (count < 0) {
            count = 0;
        }
        String launcherClass = getLauncherClassName(context);
        if (launcherClass == null) {
            // 没有启动页的应用不显示角标
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, count);
        intent.putExtra(EXTRA_BADGE_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_BADGE_CLASS, launcherClass);
        try {
            // A SecurityException or other runtime failure from sendBroadcast is printed and
            // swallowed, so callers never see it.
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            // 个别系统限制该广播，角标失败不影响使用
            e.printStackTrace();
        }
    }

    /**
     * 启动页（LAUNCHER）的类名
     */
    private static String getLauncherClassName(Context context) {
        // Returns null when the package has no launcher activity or the launch intent carries no
        // component.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        ComponentName component = launchIntent.getComponent();
        return component == null ? null : component.getClassName();
    }
}
