// Stand-in for Fast Android Networking's request: a form POST on a background thread whose JSON
// answer, or error, is handed to the listener on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final String body;

    ANRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final JSONObject response = new JSONObject(post());
                main.post(() -> listener.onResponse(response));
            } catch (Exception e) {
                main.post(() -> listener.onError(new ANError(String.valueOf(e))));
            }
        });
    }

    private String post() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() >= 400) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final StringBuilder body = new StringBuilder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** A null value is left out of the form. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
            return this;
        }

        /**
         * Ignores the tag, so requests cannot be cancelled by tag as they can in the library.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Ignores the priority; every request runs on the same cached pool in arrival order.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.toString());
        }
    }
}
