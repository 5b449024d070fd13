/*
 * Turns OkHttp callbacks into DisposeDataListener calls on the main thread. A network failure
 * becomes code -1. Otherwise the body is read on the OkHttp thread, then parsed and dispatched on
 * the main looper according to the reply's code field. Only the handle's listener is read here,
 * not its class.
 */
package com.cydavel.core.http.response;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataHandle;
import com.cydavel.core.http.listener.DisposeDataListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 读取服务器的回复 {code, message, data}，在主线程回调：code 200 为成功（交出整个 JSON），
 * 401 为 token 缺失或过期，其他为失败（交出服务器的 message 或网络错误）
 */
public class CommonJsonCallback implements Callback {
    public static final int NETWORK_ERROR = -1;
    public static final int JSON_ERROR = -2;
    private static final int SUCCESS = 200;
    private static final int TOKEN_INVALID = 401;

    /**
     * Bound to the main looper whichever thread builds the callback, so every listener call runs
     * on the main thread.
     */
    private final Handler mDeliveryHandler = new Handler(Looper.getMainLooper());
    private final DisposeDataListener mListener;

    public CommonJsonCallback(DisposeDataHandle handle) {
        mListener = handle.mListener;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(new OkHttpException(NETWORK_ERROR, "网络连接失败，请稍后重试"));
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read here, off the main thread, before posting; string() consumes the body.
        final String result = response.body().string();
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(result);
            }
        });
    }

    private void handleResponse(String result) {
        JSONObject json;
        try {
            // A parse exception is turned into null, which falls into the same JSON_ERROR branch
            // as a reply without code.
            json = JSONObject.parseObject(result);
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null || !json.containsKey("code")) {
            mListener.onFailure(new OkHttpException(JSON_ERROR, "服务器数据异常"));
            return;
        }
        // The HTTP status is never checked; only this field decides. For example, a 500 response
        // whose body holds code 200 still reaches onSuccess.
        int code = json.getIntValue("code");
        if (code == SUCCESS) {
            mListener.onSuccess(json);
        } else if (code == TOKEN_INVALID) {
            mListener.onTokenInvald();
        } else {
            // If the reply has no message, emsg is null and the exception text is "null".
            mListener.onFailure(new OkHttpException(code, json.getString("message")));
        }
    }
}
