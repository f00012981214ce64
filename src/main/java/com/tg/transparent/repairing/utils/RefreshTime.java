/*
 * Stores the last refresh as epoch milliseconds through PreferencesHelper under one key, and
 * formats it for display.
 */
package com.tg.transparent.repairing.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshTime {

    private static final String KEY = "refresh_time";

    /** The last refresh as "yyyy-MM-dd HH:mm", or "" before the first one. */
    public static String getRefreshTime(Context context) {
        long time = new PreferencesHelper(context).getLong(KEY, 0L);
        // 0, the default for a missing key, means never refreshed; other values are formatted in
        // the device's locale and time zone.
        return time == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static void setRefreshTime(Context context) {
        new PreferencesHelper(context).put(KEY, System.currentTimeMillis());
    }
}
