/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed getters and
 * setters that take a default; every write is applied asynchronously.
 */
package com.syvolin.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, one SharedPreferences file for the process. initInstance must run before
 * getInstance.
 */
public class PreferenceUtil {
    private static final String PREF_NAME = "yicamerasdk";
    /**
     * Null until initInstance runs, so getInstance returns null before that; calling initInstance
     * again replaces it.
     */
    private static PreferenceUtil instance;
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        // The application context is kept rather than the given one, so the singleton does not
        // keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Takes the preferences of this context's application. */
    public static synchronized void initInstance(Context context) {
        instance = new PreferenceUtil(context);
    }

    public static PreferenceUtil getInstance() {
        return instance;
    }

    /** Returns "" when the key is unset. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
