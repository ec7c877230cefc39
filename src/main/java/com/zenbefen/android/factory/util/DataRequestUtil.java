/*
 * Each call to request checks the connection first, then runs one GET on a shared daemon thread
 * pool and posts the success or error callback to the main looper. The two listener interfaces
 * only rename the HGLNet ones. getInstance hands out a new object each time, since the class holds
 * no instance state. readText also reads the settings text for ConfigureUtils.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenbefen.android.util.HGLNet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET requests to the app's API. Each request runs off the main thread; its answer (the response
 * text, or an error text) is delivered on the main thread. Without a network the error comes at
 * once.
 */
public class DataRequestUtil {

    public interface SuccessResponseListener extends HGLNet.SuccessResponseListener {
    }

    public interface ErrorResponseListener extends HGLNet.ErrorResponseListener {
    }

    /**
     * A cached pool makes threads on demand and reuses idle ones; as daemon threads, they do not
     * keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DataRequestUtil");
            t.setDaemon(true);
            return t;
        }
    });

    public static DataRequestUtil getInstance(Context context) {
        return new DataRequestUtil();
    }

    /** error may be null when the caller has nothing to do on a failure. */
    public void request(final String url, final HGLNet.SuccessResponseListener success, final HGLNet.ErrorResponseListener error) {
        // Bound to the main looper, so both callbacks run on the main thread whatever thread calls
        // request.
        final Handler main = new Handler(Looper.getMainLooper());
        // Without a connection no thread is used, but the error is still posted rather than called
        // directly, so it arrives after request has returned.
        if (!Util.isConnected()) {
            deliverError(main, error, "no connection");
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only IOException is caught: a failed connection, a timeout or a status
                    // outside 2xx becomes the error callback.
                    final String response = get(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            success.successResponse(response);
                        }
                    });
                } catch (IOException e) {
                    // String.valueOf turns a null exception message into the text "null".
                    deliverError(main, error, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static void deliverError(Handler main, final HGLNet.ErrorResponseListener error, final String text) {
        // A null error listener drops the failure silently.
        if (error == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                error.errorResponse(text);
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read timeout surfaces as an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 counts as an error; for example, 404 gives the text
            // "HTTP 404 " followed by the url.
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException("HTTP " + code + " " + url);
            }
            return readText(conn.getInputStream());
        } finally {
            // Runs whether the body was read or an exception was thrown.
            conn.disconnect();
        }
    }

    /** All of in as UTF-8 text; in is closed. */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads in 8 KB chunks until end of stream; decoding only once at the end keeps a
        // multi-byte character that is split across chunks whole.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
