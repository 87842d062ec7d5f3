/*
 * Wraps one private SharedPreferences file with typed get and put methods for strings, ints and
 * booleans, plus one that erases every key. Each instance opens the same file by name, so a value
 * written through one instance, such as the id stored by MainActivity, is read back through
 * another.
 */
package com.app.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private static final String SHARED_PREFERENCE_NAME = "shared_preferences_appcode";
    private final SharedPreferences sharedPreferences;

    public PrefManager(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and saves to disk in the background, so a
        // later get sees the value without blocking the caller.
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
    // delete all data from shared preference
    public void clearAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
