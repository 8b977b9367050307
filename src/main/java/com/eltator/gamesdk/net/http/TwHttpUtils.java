/*
 * Builds URL-encoded form posts and sends them with HttpURLConnection on one shared background
 * thread. post() gives a builder that collects the url and key=value pairs, and build() freezes
 * them into a RequestCall. execute() queues that call, and once it finishes it posts onResponse
 * for a 200 or onError otherwise to the main looper. The executor is the singleton's only state,
 * and every RequestCall shares it.
 */
package com.eltator.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Form posts to the game's servers: run one at a time off the main thread, answered on the main looper.
 */
public class TwHttpUtils {

    private static final TwHttpUtils INSTANCE = new TwHttpUtils();
    /**
     * With a single thread, a post starts only after the previous one has finished and queued its
     * callback, so answers arrive in the order the calls were executed.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static TwHttpUtils getInstance() {
        return INSTANCE;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * It is an inner (non-static) class so that the RequestCall it builds runs on the outer
     * singleton's executor.
     */
    public class PostFormBuilder {
        private String url;
        private final StringBuilder form = new StringBuilder();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addDo(String action) {
            return addParams("do", action);
        }

        /**
         * A null value is left out of the form.
         */
        public PostFormBuilder addParams(String key, String value) {
            // Skipping null keeps optional fields out of the form, but an empty string is still
            // sent, as "key=".
            if (value != null) {
                // The '&' goes only between pairs. For example, addDo("install") followed by
                // addParams("ext", "a b") gives do=install&ext=a+b, because URLEncoder writes a
                // space as '+'.
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                        .append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
            return this;
        }

        public RequestCall build() {
            // The form is copied to a String here, so later addParams calls on this builder don't
            // change this RequestCall.
            return new RequestCall(url, form.toString());
        }
    }

    public class RequestCall {
        private final String url;
        private final String form;

        RequestCall(String url, String form) {
            this.url = url;
            this.form = form;
        }

        public void execute(final CommonCallback callback) {
            // The handler is bound to the main looper whatever thread calls execute, so both
            // callbacks always run on the main thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                try {
                    // A new connection is opened for each call. A malformed url or a refused
                    // connection throws an IOException and ends in onError(-1, ...).
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // try-with-resources closes the body stream before the status is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    // Any status other than 200, even 201 or 204, goes to onError with the status
                    // as ret and the body unread; for example, a 500 gives onError(500, "HTTP
                    // 500").
                    if (code != HttpURLConnection.HTTP_OK) {
                        mainHandler.post(() -> callback.onError(code, "HTTP " + code));
                        return;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // The whole body is read on the worker thread, and only the finished
                        // String crosses to the main thread.
                        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        mainHandler.post(() -> callback.onResponse(body));
                    }
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onError(-1, e.toString()));
                }
            });
        }
    }
}
