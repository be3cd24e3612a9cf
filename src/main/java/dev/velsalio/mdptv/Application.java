package dev.velsalio.mdptv;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Opens the default preferences as Bank's store, so that every screen reads the same login.
 */
public class Application extends android.app.Application {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Bank.manager = PreferenceManager.getDefaultSharedPreferences(this);
        Bank.editor = Bank.manager.edit();
    }
}
