/*
 * Wraps one private SharedPreferences file as a process-wide singleton, created on first use from
 * the application context. Writes use commit, so they reach disk before the setter returns.
 */
package com.calbetor.sunhome.vendor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * App settings that outlive a logout, kept apart from the "sunhome" login preferences.
 */
public class PreferenceHelper {
    public static final String PREFERENCE_NAME = "sunhome_app";
    public static final String KEY_LAST_APK_VERSION_CODE = "lastApkVersionCode";
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // Using the application context keeps the singleton from holding on to whichever activity
        // first asked for it.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public void setLastApkVersionCode(int versionCode) {
        preferences.edit().putInt(KEY_LAST_APK_VERSION_CODE, versionCode).commit();
    }

    /**
     * Stores value as JSON under key.
     */
    public void setGsonValue(String key, Object value) {
        // A new Gson is made on each call. Only the JSON text is stored, so reading the value back
        // needs Gson and the object's type.
        preferences.edit().putString(key, new Gson().toJson(value)).commit();
    }
}
