/*
 * Sends one blocking HTTP request per call over HttpURLConnection. request builds a connection
 * with the client's timeouts, redirect setting and shared headers, form-encodes POST parameters
 * into a fixed-length body, then hands the connection to the handler to read the response. The
 * headers set in the constructor describe the device and package and go with every request. They
 * live in a synchronized map so they can be added or removed while other threads send. The handler
 * is told of start, then success or failure through its own methods, and is told of finish after
 * every attempt.
 */
package com.zensatra.sdk.http;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务器请求类
 */
public class SyncHttpClient {
    public static final String DEFAULT_USER_AGENT = System.getProperty("http.agent");
    public static final String UTF8 = "UTF-8";

    /**
     * Both timeouts are in milliseconds and are read when each connection is built, so a change
     * affects only later requests.
     */
    private int connectionTimeout = 4000;
    private int dataRetrievalTimeout = 5000;

    private boolean followRedirects = true;

    /**
     * Insertion order is kept, so headers are sent in the order they were added; putting an
     * existing key replaces its value.
     */
    private Map<String, String> headers = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public SyncHttpClient() {
        setUserAgent(DEFAULT_USER_AGENT);
        addHeader("os-version", Util.getOSVersion());
        addHeader("device", JZYXSDK.getInstance().getDeviceId());
        addHeader("device-type", "android");
        addHeader("sdk-version", "10.5");
        addHeader("package", Util.getPackageName(JZYXSDK.getInstance().context));
        addHeader("package-version", Util.getPackVersion());
    }

    private HttpURLConnection buildURLConnection(String url, Method method) throws IOException {
        // The system property jzyx.server (e.g. "http://127.0.0.1:8080"), when set, replaces the
        // scheme, host and port of every request; path and query are kept.
        URL target = new URL(url);
        String server = System.getProperty("jzyx.server");
        HttpURLConnection urlConnection = (HttpURLConnection) (server == null ? target : new URL(server + target.getFile())).openConnection();
        urlConnection.setConnectTimeout(getConnectionTimeout());
        urlConnection.setReadTimeout(getDataRetrievalTimeout());
        urlConnection.setUseCaches(false);
        urlConnection.setInstanceFollowRedirects(getFollowRedirects());
        urlConnection.setRequestMethod(method.toString());
        urlConnection.setDoInput(true);

        // Iterating a synchronized map needs a lock on the map itself; without it, a concurrent
        // addHeader or removeHeader could throw ConcurrentModificationException.
        synchronized (headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        return urlConnection;
    }

    private byte[] encodeParameters(Map<String, String> params) {
        // A missing map is treated as empty, which gives a zero-length body.
        if (params == null) {
            params = new TreeMap<String, String>();
        }

        StringBuilder encodedParams = new StringBuilder();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Example: {a="x y", b=null} encodes as "a=x+y&b=". Pairs follow the map's
                // iteration order, and a null value becomes an empty one.
                if (encodedParams.length() > 0) {
                    encodedParams.append("&");
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), UTF8));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), UTF8));
            }

            return encodedParams.toString().getBytes(UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + UTF8, e);
        }
    }

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    /**
     * Blocks the calling thread until the response is read; the handler runs later on the main thread.
     */
    public void get(String url, ResponseHandler handler) {
        request(url, Method.GET, null, handler);
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getDataRetrievalTimeout() {
        return dataRetrievalTimeout;
    }

    public boolean getFollowRedirects() {
        return followRedirects;
    }

    public String getUserAgent() {
        return headers.get("User-Agent");
    }


    public void post(String url, Map<String, String> params, ResponseHandler handler) {
        request(url, Method.POST, params, handler);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    public void request(String url, Method method, Map<String, String> params, ResponseHandler handler) {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = buildURLConnection(url, method);
            // Start is signalled only after the connection object is built; if building fails, the
            // handler gets failure and finish without start.
            handler.sendStartMessage();

            if (method == Method.POST) {
                byte[] encodedParams = encodeParameters(params);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + UTF8);
                urlConnection.setRequestProperty("Content-Length", Long.toString(encodedParams.length));
                // Fixed-length mode streams the body without buffering it, and exactly this many
                // bytes must then be written.
                urlConnection.setFixedLengthStreamingMode(encodedParams.length);
                urlConnection.setDoOutput(true);

                OutputStream out = urlConnection.getOutputStream();
                out.write(encodedParams);
                out.flush();
                out.close();
            }

            // The handler reads the response from the connection before it is disconnected below.
            handler.processResponse(urlConnection);
        } catch (Exception e) {
            handler.sendFailureMessage(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // Runs on success and on any caught failure, so finish is the one callback every call
            // produces.
            handler.sendFinishMessage();
        }
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setDataRetrievalTimeout(int dataRetrievalTimeout) {
        this.dataRetrievalTimeout = dataRetrievalTimeout;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setUserAgent(String userAgent) {
        this.headers.put("User-Agent", userAgent);
    }

}
