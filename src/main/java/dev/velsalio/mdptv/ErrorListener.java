package dev.velsalio.mdptv;

import android.content.Context;

import com.android.volley.Response;

/**
 * A Volley error listener that each request completes with its own handling; the context its
 * callers hand in is not needed.
 */
public abstract class ErrorListener implements Response.ErrorListener {
    public ErrorListener(Context context) {
    }

    public abstract void responsePreparation();

    public abstract void clientErrors(int error);
}
