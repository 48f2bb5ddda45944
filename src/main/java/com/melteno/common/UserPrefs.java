/*
 * Wraps one private SharedPreferences file, opened through AppContext's context, with typed
 * getters and setters; every write goes through apply(). A Daily value has a companion string
 * under key + ".day" that holds the local date from DateUtil. isToday compares that string with
 * the current date, so a value from an earlier day reads as the default.
 */
package com.melteno.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.melteno.common.util.DateUtil;

/**
 * Values kept in the app's SharedPreferences. Doubles are stored as their long bits. A "Daily"
 * value is stored with the day it was written and reads as the default on any other day.
 */
public class UserPrefs {
    private static final String DAY_SUFFIX = ".day";

    public static SharedPreferences getSharedPreferences() {
        // Needs AppContext.onCreate to have run first; before that getContext() is null and this
        // call throws.
        return AppContext.getContext().getSharedPreferences("melteno_user_prefs", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static double getDoubleForKey(String key, double defaultValue) {
        // The default goes in as its raw bits, so a missing key converts back to exactly
        // defaultValue.
        return Double.longBitsToDouble(getSharedPreferences().getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public static void setDoubleForKey(String key, double value) {
        getSharedPreferences().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static String today() {
        return DateUtil.formatDate(System.currentTimeMillis());
    }

    private static boolean isToday(String key) {
        // A key never written by a Daily setter has no ".day" entry, so null is compared with
        // today's string and the default is returned.
        return today().equals(getSharedPreferences().getString(key + DAY_SUFFIX, null));
    }

    public static int getIntegerForKeyDaily(String key, int defaultValue) {
        return isToday(key) ? getIntegerForKey(key, defaultValue) : defaultValue;
    }

    /** Adds to today's value, which starts from 0 on a new day. */
    public static void addIntegerForKeyDaily(String key, int value) {
        // Example: 3 stored yesterday plus 2 added today gives 2, because yesterday's value reads
        // as 0 here; the int sum wraps on overflow.
        int sum = getIntegerForKeyDaily(key, 0) + value;
        // The value and its date go into one edit, so both are applied together.
        getSharedPreferences().edit().putInt(key, sum).putString(key + DAY_SUFFIX, today()).apply();
    }

    public static boolean getBoolForKeyDaily(String key, boolean defaultValue) {
        return isToday(key) ? getBoolForKey(key, defaultValue) : defaultValue;
    }

    public static void setBoolForKeyDaily(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).putString(key + DAY_SUFFIX, today()).apply();
    }
}
