/*
 * Sends asynchronous OkHttp requests through one shared client: form POSTs built from a string
 * map, and PUTs of a local file. Both pass the URL through hostOf, which can swap scheme and host
 * for a system-property base, and both enqueue, so the callback runs off the caller's thread.
 */
package com.talvolix.utils;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传用的 HTTP 请求。代码写死的主机（api.example）可由同名的系统属性指向本机，
 * 例如 -Dapi.example=http://127.0.0.1:8082 把 https://api.example/... 换成 http://127.0.0.1:8082/...；
 * 未设置时按原地址请求。
 */
public class OKHttpUtils {

    /**
     * A single client is shared so every call reuses its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    //表单 POST，结果在 OkHttp 的线程上回调
    public static void doPostRequest(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(hostOf(url)).post(body.build()).build()).enqueue(callback);
    }

    //把文件 PUT 到预签名地址；Content-Type 与预签名时给的 ContentType 一致
    public static void doPutOss(String url, String filePath, Callback callback) {
        // The file is only opened when OkHttp writes the body, so a bad path surfaces through the
        // callback's failure method.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath));
        client.newCall(new Request.Builder().url(hostOf(url)).put(body).build()).enqueue(callback);
    }

    private static String hostOf(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        // An unparseable URL gives null here and is returned unchanged below.
        String base = parsed == null ? null : System.getProperty(parsed.host());
        if (base == null) {
            return url;
        }
        return base + url.substring(url.indexOf(parsed.host()) + parsed.host().length());
    }
}
