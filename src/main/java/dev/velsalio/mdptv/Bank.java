package dev.velsalio.mdptv;

import android.content.SharedPreferences;

/**
 * The stored login: the app's default preferences and their editor, set up by Application.
 */
public class Bank {
    public static SharedPreferences manager;
    public static SharedPreferences.Editor editor;
}
