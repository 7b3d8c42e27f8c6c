/*
 * Typed getters and setters over the default SharedPreferences. Every call fetches that store
 * again, and each setter edits one key and saves it with apply.
 */
package com.garlevan.market.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's saved settings and counters, all in its default SharedPreferences.
 */
public class PrefsStore {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        // A missing key returns defaultValue. A key saved with another type makes the getter throw
        // ClassCastException.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        // apply puts the value in memory at once, so the next getter sees it, and writes it to
        // disk in the background.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
