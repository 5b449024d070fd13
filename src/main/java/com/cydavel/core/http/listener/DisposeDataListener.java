/*
 * Result contract for one request: either the whole reply on success, an OkHttpException on
 * failure, or a token-invalid signal.
 */
package com.cydavel.core.http.listener;

import com.cydavel.core.http.exception.OkHttpException;

/**
 * 网络请求的回调：成功、失败、登录失效
 */
public interface DisposeDataListener {
    /**
     * @param responseObj 服务器返回的整个 JSON（调用方读取其中的 data）
     */
    void onSuccess(Object responseObj);

    void onFailure(OkHttpException reasonObj);

    void onTokenInvald();
}
