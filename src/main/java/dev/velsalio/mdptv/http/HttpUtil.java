/*
 * Wraps one static android-async-http client, created when the class loads, so every GET shares
 * it; get passes its arguments on unchanged.
 */
package dev.velsalio.mdptv.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared android-async-http client for ServiceManager.
 */
public class HttpUtil {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }
}
