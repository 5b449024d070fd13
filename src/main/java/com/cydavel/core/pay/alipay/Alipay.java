/*
 * Runs one Alipay payment. doPay checks the order string, calls PayTask.payV2 on a new background
 * thread, then posts the outcome to the main thread, where deliver maps resultStatus onto the
 * callback. A null callback silently drops every outcome. Each doPay call starts its own thread,
 * so calling it twice runs payV2 twice.
 */
package com.cydavel.core.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在后台线程用 PayTask 支付服务器签好的订单串，结果切回主线程交给回调。
 */
public class Alipay {

    /**
     * 支付结果解析错误
     */
    public static final int ERROR_RESULT = 1;
    /**
     * 支付失败
     */
    public static final int ERROR_PAY = 2;
    /**
     * 网络连接错误
     */
    public static final int ERROR_NETWORK = 3;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    private final Activity mActivity;
    private final String mParams;
    private final AlipayResultCallBack mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param context  发起支付的页面
     * @param params   服务器返回的订单串
     * @param callback 支付结果
     */
    public Alipay(Activity context, String params, AlipayResultCallBack callback) {
        mActivity = context;
        mParams = params;
        mCallback = callback;
    }

    /**
     * 发起支付
     */
    public void doPay() {
        // An empty or null order string is reported at once on the caller's thread, not posted.
        if (TextUtils.isEmpty(mParams)) {
            // 没有订单串，无法支付
            if (mCallback != null) {
                mCallback.onError(ERROR_PAY);
            }
            return;
        }
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result;
                boolean failed = false;
                try {
                    // payV2 blocks until the user finishes, which is why it runs on this thread.
                    // The true argument asks the SDK to show its loading view.
                    PayTask payTask = new PayTask(mActivity);
                    result = payTask.payV2(mParams, true);
                } catch (Throwable e) {
                    // SDK 内部异常当作支付失败
                    result = null;
                    failed = true;
                }
                // Final copies so the anonymous Runnable can capture them.
                final Map<String, String> payResult = result;
                final boolean payFailed = failed;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A thrown SDK error reports ERROR_PAY. A null or empty result instead
                        // reaches deliver and reports ERROR_RESULT.
                        if (payFailed) {
                            if (mCallback != null) {
                                mCallback.onError(ERROR_PAY);
                            }
                        } else {
                            deliver(payResult);
                        }
                    }
                });
            }
        }, "core-alipay");
        payThread.start();
    }

    /**
     * resultStatus：9000 成功，8000/6004 处理中，6001 取消，6002 网络错误，4000 等为失败
     */
    private void deliver(Map<String, String> result) {
        if (mCallback == null) {
            return;
        }
        // For example, a map holding resultStatus 6001 reaches onCancel. A null map or a missing
        // key gives ERROR_RESULT, and any status not listed falls to ERROR_PAY.
        String status = result == null ? null : result.get("resultStatus");
        if (TextUtils.isEmpty(status)) {
            mCallback.onError(ERROR_RESULT);
            return;
        }
        switch (status) {
            case "9000":
                mCallback.onSuccess();
                break;
            case "8000":
            case "6004":
                mCallback.onDealing();
                break;
            case "6001":
                mCallback.onCancel();
                break;
            case "6002":
                mCallback.onError(ERROR_NETWORK);
                break;
            default:
                mCallback.onError(ERROR_PAY);
                break;
        }
    }
}
