/*
 * Shows short toasts through one shared Toast on the main thread. Calls from other threads are
 * posted to a main-looper Handler, and each new message cancels the previous toast.
 */
package com.cydavel.core.util.system;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示：新的提示替换还在显示的旧提示，可在任意线程调用
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside show, which always runs on the main thread, so it needs no
     * locking.
     */
    private static Toast sToast;

    private ToastUtil() {
    }

    public static void showToast(Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        // The application context keeps the toast from holding on to an Activity. The raw context
        // is the fallback when there is no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, message);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, message);
                }
            });
        }
    }

    private static void show(Context context, String message) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
