/*
 * Single app-wide loading dialog held in static fields. showLoading and stopLoading may be called
 * from any thread; runOnMain routes both to the main thread, either running them directly or
 * posting them to one shared Handler. show() finds the Activity behind the given Context, replaces
 * any dialog owned by another Activity, and records the new dialog and its owner. An
 * activity-lifecycle callback registered on the Application closes the dialog when that owner is
 * destroyed.
 */
package com.cydavel.core.widget.loader;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydavel.core.R;

/**
 * 全局加载框：同一时间只有一个，showLoading 显示、stopLoading 关闭，可在任意线程调用。
 * 加载框不能被用户取消；它所在的 Activity 销毁时自动关闭。
 */
public class Loader {

    /**
     * Every cross-thread request goes through this one Handler. That lets stopLoading drop
     * requests still waiting in its queue.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * sDialog and sOwner are read and written only inside code run through runOnMain or the
     * lifecycle callback, so they change on the main thread.
     */
    private static Dialog sDialog;
    private static Activity sOwner;
    /**
     * Records which Application already has the destroy-tracking callback, so the callback is not
     * registered twice.
     */
    private static Application sRegisteredApplication;

    private Loader() {
    }

    /**
     * @param context     显示加载框的页面
     * @param application 用来跟踪页面销毁
     */
    public static void showLoading(final Context context, final Application application) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(context, application);
            }
        });
    }

    public static void stopLoading() {
        // Drops every runnable still queued on MAIN_HANDLER, including a showLoading posted from a
        // background thread that has not run yet. A stop therefore cancels a show that was
        // requested earlier but not yet shown.
        MAIN_HANDLER.removeCallbacksAndMessages(null);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void show(Context context, Application application) {
        Activity activity = findActivity(context);
        // A Context with no Activity behind it, or a finishing Activity, gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The same Activity asking again is a no-op. A different Activity falls through, closes
        // the old dialog and gets its own.
        if (sDialog != null && sDialog.isShowing() && sOwner == activity) {
            // 已经在这个页面上显示
            return;
        }
        dismiss();
        // Uses the passed Application when there is one, else the Activity's own. This makes the
        // null application argument optional.
        registerLifecycle(application != null ? application : activity.getApplication());

        Dialog dialog = new Dialog(activity, R.style.core_LoaderDialog);
        dialog.setContentView(R.layout.core_dialog_loader);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The fields are set before show(), so the owner is known from the moment the dialog
        // appears.
        sDialog = dialog;
        sOwner = activity;
        dialog.show();
    }

    private static void dismiss() {
        Dialog dialog = sDialog;
        // The fields are cleared before dismissing, so the state is reset even when the window is
        // already gone and dismiss() throws.
        sDialog = null;
        sOwner = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已随页面移除
            }
        }
    }

    private static void registerLifecycle(Application application) {
        // A null Application, or the one already registered, adds no further callback.
        if (application == null || application == sRegisteredApplication) {
            return;
        }
        sRegisteredApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the destruction of the Activity that owns the dialog closes it. Other
                // Activities being destroyed are ignored.
                if (activity == sOwner) {
                    dismiss();
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // When already on the main thread the work runs synchronously, so the dialog is shown or
        // closed before the public method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        // Unwraps nested ContextWrappers until one is an Activity. The loop ends at the first
        // Context that is not a wrapper, so, for example, an Application context yields null.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
