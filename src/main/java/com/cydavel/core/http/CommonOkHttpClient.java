/*
 * Sends every request through one shared OkHttp client with 30-second connect, read and write
 * timeouts and redirects followed, and hands the result to a CommonJsonCallback asynchronously.
 * Before the call is enqueued, redirect may point the URL at the host in the api.base.url system
 * property. The property is read again on each send, so changing it affects every later request.
 */
package com.cydavel.core.http;

import com.cydavel.core.http.response.CommonJsonCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 发送请求的 OkHttp 客户端。设置了系统属性 api.base.url 时，所有请求改发到它的协议、主机与端口，路径与参数不变
 */
public class CommonOkHttpClient {
    private static final int TIME_OUT = 30;
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .followRedirects(true)
            .build();

    public static void sendRequest(Request request, CommonJsonCallback callback) {
        mOkHttpClient.newCall(redirect(request)).enqueue(callback);
    }

    private static Request redirect(Request request) {
        String base = System.getProperty("api.base.url");
        if (base == null || base.isEmpty()) {
            return request;
        }
        HttpUrl target = HttpUrl.get(base);
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return request.newBuilder().url(url).build();
    }
}
