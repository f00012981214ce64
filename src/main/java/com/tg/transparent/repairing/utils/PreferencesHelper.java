/*
 * Thin wrapper over the default SharedPreferences that stores ints as longs. Writes use apply, so
 * later reads see them at once while the disk write happens in the background.
 */
package com.tg.transparent.repairing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences. Numbers are all stored as long, so a value put as int may be read
 * with getLong and the reverse.
 */
public class PreferencesHelper {

    private final SharedPreferences prefs;

    public PreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        // Narrows the stored long, so a value outside int range wraps, e.g. 4294967297 reads back
        // as 1.
        return (int) getLong(key, defValue);
    }

    public long getLong(String key, long defValue) {
        // Throws ClassCastException if key holds a value of another type, such as a String put
        // under the same key.
        return prefs.getLong(key, defValue);
    }

    /**
     * apply reports no failure of the background disk write.
     */
    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        // Widened to long so that both getInt and getLong can read it.
        put(key, (long) value);
    }
}
