package com.zensatra.sdk.http;

import com.zensatra.sdk.core.MainHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Receives the outcome of one request. SyncHttpClient calls the send and process methods on the
 * request's thread; onStart, onSuccess or onFailure, and onFinish then run on the main thread, in
 * that order.
 */
public abstract class ResponseHandler {

    public void sendStartMessage() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    /**
     * Reads the whole body. A 2xx status gives onSuccess(body); any other status gives onFailure.
     */
    public void processResponse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            sendFailureMessage(new IOException("HTTP " + status + " " + connection.getURL()));
            return;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        sendSuccessMessage(body.toByteArray());
    }

    public void sendSuccessMessage(final byte[] body) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onSuccess(body);
            }
        });
    }

    public void sendFailureMessage(final Throwable error) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onFailure(error);
            }
        });
    }

    public void sendFinishMessage() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    public void onStart() {
    }

    public abstract void onSuccess(byte[] body);

    public void onFailure(Throwable error) {
    }

    public void onFinish() {
    }
}
