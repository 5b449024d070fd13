/*
 * Builds OkHttp Request objects for form POST, JSON POST, GET with a query string, and multipart
 * upload. Each request starts from the builder helper, which adds the token header only when a
 * token is given. Parameters are added in RequestParams insertion order. Requests are only built
 * here, not sent.
 */
package com.cydavel.core.http.request;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 生成 GET、POST（表单、JSON）与文件上传请求，每个请求都带上 token
 */
public class CommonRequest {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * A null token means no token header at all. Request.Builder.url throws on a malformed
     * address.
     */
    private static Request.Builder builder(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            builder.addHeader("token", token);
        }
        return builder;
    }

    /**
     * 表单 POST
     */
    public static Request creatPostRequest(String url, RequestParams params, String token) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return builder(url, token).post(body.build()).build();
    }

    /**
     * JSON POST：params 是已序列化的 JSON 文本
     */
    public static Request creatPostRequest(String url, String params, String token) {
        // A null params still sends a request, with an empty body of the JSON media type.
        return builder(url, token).post(RequestBody.create(JSON, params == null ? "" : params)).build();
    }

    /**
     * GET，参数拼在地址后
     */
    public static Request createGetRequest(String url, RequestParams params, String token) {
        // HttpUrl.get throws on a malformed url, so a bad address fails here. Parameters a=1 and
        // b=2 are appended as a=1&b=2 after any query the url already has.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder(httpUrl.build().toString(), token).get().build();
    }

    /**
     * 多文件上传：每个 Map 的 filePath 是文件路径，fileName 是表单字段名；params 随同提交
     */
    public static Request creatPostImageRequest(String url, List<Map<String, String>> files,
                                                RequestParams params, String token) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (files != null) {
            for (Map<String, String> file : files) {
                // Each map needs a filePath entry, since new File(null) throws. The part's file
                // name is the last path segment, so /sdcard/a/pic.jpg is sent as pic.jpg.
                File f = new File(file.get("filePath"));
                body.addFormDataPart(file.get("fileName"), f.getName(), RequestBody.create(FILE, f));
            }
        }
        // Plain fields go after all the file parts, in the same multipart body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return builder(url, token).post(body.build()).build();
    }

    /**
     * 单文件上传，字段名 file
     */
    public static Request creatPostImageRequest(String url, String filePath, String token) {
        // The file's bytes are read only when the body is written, so a missing file fails at send
        // time rather than here.
        File f = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", f.getName(), RequestBody.create(FILE, f)).build();
        return builder(url, token).post(body).build();
    }
}
