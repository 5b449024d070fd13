/*
 * Shares a QQShareData record by starting the QQ app's plain-text send screen, and reports the
 * outcome through an optional ShareListener and a toast. initSDK stores an application context in
 * a static field. shareData uses that context only when it gets a null Activity, so initSDK must
 * run first for calls made without an Activity. The work is a chain of guard checks, then an
 * intent built with buildText and appendLine, then startActivity. The singleton holds no
 * per-instance state.
 */
package com.cydavel.core.util.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cydavel.core.R;
import com.cydavel.core.util.system.ToastUtil;

/**
 * QQ 分享：把标题、描述和链接作为文本，用 ACTION_SEND 交给手机 QQ（com.tencent.mobileqq）。
 */
public class QQShareManager {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * 分享结果
     */
    public interface ShareListener {
        /**
         * 已交给 QQ
         */
        void onShareStarted();

        /**
         * 没能交给 QQ（未安装 QQ 或打开失败）
         */
        void onShareFailed(String reason);
    }

    /**
     * Created lazily by getInstance. The instance has no fields, so every caller shares the same
     * stateless object.
     */
    private static QQShareManager sInstance;
    /**
     * Null until initSDK runs. Until then, a shareData call with a null Activity fails with "share
     * data missing".
     */
    private static Context sAppContext;

    private QQShareManager() {
    }

    /**
     * 记下应用上下文。走系统分享意图不需要 QQ 互联的 app id，只为与调用方一致而保留该参数。
     */
    public static void initSDK(String appId, Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static synchronized QQShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new QQShareManager();
        }
        return sInstance;
    }

    /**
     * 分享到 QQ。未安装 QQ 时提示用户并通过 listener（可为 null）告知。
     */
    public void shareData(QQShareData data, Activity activity, ShareListener listener) {
        // A passed Activity is preferred over the stored application context, so the intent starts
        // inside the caller's task.
        Context context = activity != null ? activity : sAppContext;
        if (context == null || data == null) {
            notifyFailed(listener, "share data missing");
            return;
        }
        if (!isQQInstalled(context)) {
            String reason = context.getString(R.string.core_qq_not_installed);
            ToastUtil.showToast(context, reason);
            notifyFailed(listener, reason);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        // The subject falls back to the name when the title is empty. If both are empty, no
        // subject extra is added.
        String subject = !TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : data.getName();
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, buildText(data));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // This only means QQ was launched; the user may still back out without sending.
            if (listener != null) {
                listener.onShareStarted();
            }
        } catch (ActivityNotFoundException e) {
            String reason = context.getString(R.string.core_share_failed);
            ToastUtil.showToast(context, reason);
            notifyFailed(listener, reason);
        }
    }

    /**
     * Joins title, description and URL with newlines and skips empty parts. For example, title
     * "A", an empty description and URL "u" give "A\nu".
     */
    private static String buildText(QQShareData data) {
        StringBuilder text = new StringBuilder();
        appendLine(text, data.getTitle());
        appendLine(text, data.getDesc());
        appendLine(text, data.getUrl());
        return text.toString();
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        // The separator goes before every part except the first non-empty one, so the text has no
        // leading or trailing newline.
        if (builder.length() > 0) {
            builder.append('\n');
        }
        builder.append(line);
    }

    private static boolean isQQInstalled(Context context) {
        try {
            // Any installed version counts; NameNotFoundException is the only signal that QQ is
            // absent.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void notifyFailed(ShareListener listener, String reason) {
        if (listener != null) {
            listener.onShareFailed(reason);
        }
    }
}
