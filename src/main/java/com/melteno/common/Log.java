package com.melteno.common;

import com.melteno.common.util.StringUtil;

/**
 * Logcat under one common tag, with String.format style messages.
 */
public class Log {
    private static final String TAG = "melteno-common";

    public static void d(String format, Object... args) {
        android.util.Log.d(TAG, StringUtil.format(format, args));
    }
}
