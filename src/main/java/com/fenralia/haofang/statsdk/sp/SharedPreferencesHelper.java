package com.fenralia.haofang.statsdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key-value store, kept in the application's SharedPreferences.
 */
public class SharedPreferencesHelper {

    private static final String FILE_NAME = "ztzs_prefs";
    private static SharedPreferencesHelper instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application; a new application (process) gets a fresh one. */
    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPreferencesHelper(appContext);
        }
        return instance;
    }

    /** Returns null for a missing key. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeByKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
