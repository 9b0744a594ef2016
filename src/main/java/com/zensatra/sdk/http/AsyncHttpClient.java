/*
 * Runs each request of the synchronous client on a thread pool so the calling method returns at
 * once. Relative paths are turned into full URLs by prefixing one of three fixed bases: the open
 * API base for get and post, the pay base for postPay and postH5Pay, and the status base for
 * postStatusMark. The WithUrl variants pass the URL through unchanged.
 */
package com.zensatra.sdk.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步网络请求(创建一个线程池处理多任务)
 */
public class AsyncHttpClient extends SyncHttpClient {
    /**
     * Cached pool: idle threads are reused and new ones are created when all are busy, so many
     * requests can run in parallel; each client instance owns its own pool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    private static final String BASE_URL = "https://open.gameplatform.example";
    private static final String PAY_URL = "https://openpay.gameplatform.example/pay/recharge/";
    private static final String STATUS_URL = "https://status.gameplatform.example/";

    /**
     * This is plain concatenation with no separator check. BASE_URL has no trailing slash, so a
     * path like "/user/info" is expected; "user/info" would join straight onto the host name.
     */
    private static String getOauth(String url) {
        return BASE_URL + url;
    }

    /**
     * PAY_URL already ends in a slash, so the path is given without one: "order" becomes the
     * recharge base followed by "order".
     */
    private static String getPayUrl(String url) {
        return PAY_URL + url;
    }

    private static String getStatusUrl(String url) {
        return STATUS_URL + url;
    }

    /**
     * 使用相对路径的url
     */
    @Override
    public void get(final String url, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(getOauth(url), Method.GET, null, responseHandler);
            }
        });
    }

    /**
     * 提供全路径的url
     */
    public void getWithUrl(final String url, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(url, Method.GET, null, responseHandler);
            }
        });
    }

    @Override
    public void post(final String url, final Map<String, String> params, final ResponseHandler responseHandler) {
        // The params map is read when the task runs, not when post is called, so changes made to
        // it after the call can alter the sent body.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(getOauth(url), Method.POST, params, responseHandler);
            }
        });
    }

    /**
     * 提供全路径的url
     */
    public void postWithUrl(final String url, final Map<String, String> params, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(url, Method.POST, params, responseHandler);
            }
        });
    }

    public void postPay(final String url, final Map<String, String> params, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(getPayUrl(url), Method.POST, params, responseHandler);
            }
        });
    }

    /**
     * Uses the same pay base and HTTP method as postPay.
     */
    public void postH5Pay(final String url, final Map<String, String> params, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(getPayUrl(url), Method.POST, params, responseHandler);
            }
        });
    }

    public void postStatusMark(final String url, final Map<String, String> params, final ResponseHandler responseHandler) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                request(getStatusUrl(url), Method.POST, params, responseHandler);
            }
        });
    }
}
