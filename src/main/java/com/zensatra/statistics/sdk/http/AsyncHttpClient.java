package com.zensatra.statistics.sdk.http;

import com.zensatra.sdk.http.Method;
import com.zensatra.sdk.http.ResponseHandler;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的 http 客户端（同样的请求头与处理器），只是 post 使用调用方给的完整 url，不加 SDK 的 BASE_URL。
 */
public class AsyncHttpClient extends com.zensatra.sdk.http.AsyncHttpClient {

    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public void post(final String url, final Map<String, String> params, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(url, Method.POST, params, responseHandler);
            }
        });
    }
}
