/*
 * Thin static wrappers over private-mode SharedPreferences files, each call looking the file up by
 * name and reading with a fixed or caller-given default. Writes go through apply, so they are
 * visible in memory at once and reach disk asynchronously. Two file names are fixed here: one for
 * ids and one for the last active day. TimerUtil reads the last-active key directly through the
 * package-visible constants.
 */
package com.android.sns.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences by file and key. Device and install ids live in their own file "ids"; the
 * date of the last active day is kept in "imp" under "lad" (yyyyMMdd, see TimerUtil.isSameDay).
 */
public class SharedPreferenceUtil {

    /**
     * Package-visible so TimerUtil.isSameDay can read the same file and key without a getter here.
     */
    static final String ID_FILE = "ids";
    static final String LAST_ACTIVE_FILE = "imp";
    static final String LAST_ACTIVE_KEY = "lad";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String file, String key) {
        // A key never saved reads as false.
        return prefs(context, file).getBoolean(key, false);
    }

    public static void saveBooleanValue(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void saveIntValue(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLongValue(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void saveLongValue(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static String getID(Context context, String key) {
        // An id never saved reads as the empty string, not null.
        return prefs(context, ID_FILE).getString(key, "");
    }

    public static void saveID(Context context, String key, String value) {
        prefs(context, ID_FILE).edit().putString(key, value).apply();
    }

    /**
     * Removes every key of that one file only; the id file is untouched unless it is the one
     * named.
     */
    public static void clear(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }

    public static void saveLastActiveDate(Context context) {
        prefs(context, LAST_ACTIVE_FILE).edit().putString(LAST_ACTIVE_KEY, TimerUtil.today()).apply();
    }

    /**
     * A copy of the stored set; empty when nothing is stored.
     */
    public static Set<String> getStringSetValue(Context context, String file, String key) {
        // The copy is needed because SharedPreferences must not have the set it returns modified,
        // and appendStringSetValue adds to this one.
        return new HashSet<>(prefs(context, file).getStringSet(key, new HashSet<String>()));
    }

    /**
     * Adding a value already present leaves the set as it was; for example, appending "a" to
     * {"a","b"} writes {"a","b"} again.
     */
    public static void appendStringSetValue(Context context, String file, String key, String value) {
        Set<String> values = getStringSetValue(context, file, key);
        values.add(value);
        // Stores the new copy rather than the instance the preferences returned, which is what
        // lets the change be persisted.
        prefs(context, file).edit().putStringSet(key, values).apply();
    }
}
