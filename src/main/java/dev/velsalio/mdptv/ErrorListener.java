package dev.velsalio.mdptv;

import android.content.Context;

import com.android.volley.Response;

/**
 * A Volley error listener that each request completes with its own handling.
 */
public abstract class ErrorListener implements Response.ErrorListener {
    protected final Context context;

    public ErrorListener(Context context) {
        this.context = context;
    }

    public abstract void responsePreparation();

    public abstract void clientErrors(int error);
}
