/*
 * Runs asynchronous GET requests through one shared OkHttp client and parses each response body
 * with fastjson into the requested class. Before sending, hostOf may swap the URL's host for one
 * named by a system property.
 */
package com.evleza.awardframework.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：异步 GET，返回的 JSON 用 fastjson 转成对象。回调在 OkHttp 的线程里执行。
 */
public class OkHttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    public interface ResultCallBack<T> {
        /**
         * @param isSuccess 请求和解析都成功时为 true，此时 data 不为 null
         */
        void onResult(boolean isSuccess, T data);
    }

    public static <T> void httpGet(String url, Class<T> clazz, ResultCallBack<T> callback) {
        Request request = new Request.Builder().url(hostOf(url)).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T data = null;
                try (ResponseBody body = response.body()) {
                    // Any failure here, such as a missing body or JSON that cannot be parsed, is
                    // printed and leaves data null.
                    data = JSON.parseObject(body.string(), clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success depends only on data being non-null, since the HTTP status code is not
                // checked.
                callback.onResult(data != null, data);
            }
        });
    }

    /**
     * 固定域名可用同名系统属性指向别处：-Dapi.shop.example=http://127.0.0.1:8081 把
     * https://api.shop.example/... 换成 http://127.0.0.1:8081/...；未设置时原样使用。
     */
    static String hostOf(String url) {
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        String host = url.substring(start, end < 0 ? url.length() : end);
        String target = System.getProperty(host);
        return target == null ? url : target + url.substring(end < 0 ? url.length() : end);
    }
}
