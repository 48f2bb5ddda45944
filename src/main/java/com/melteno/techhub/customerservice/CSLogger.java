/*
 * Logs for the customer service module under one tag. Every level, including errors, prints only
 * while debugMode is set. debugMode starts false, so nothing is logged until setDebugMode(true) is
 * called.
 */
package com.melteno.techhub.customerservice;

import android.util.Log;

/**
 * 客服模块日志工具
 */
class CSLogger {

    private static final String TAG = "CustomerService";
    private static boolean debugMode = false;

    static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    static void d(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }

    static void i(String message) {
        if (debugMode) {
            Log.i(TAG, message);
        }
    }

    static void w(String message) {
        if (debugMode) {
            Log.w(TAG, message);
        }
    }

    static void e(String message) {
        if (debugMode) {
            Log.e(TAG, message);
        }
    }

    static void e(String message, Throwable throwable) {
        if (debugMode) {
            Log.e(TAG, message, throwable);
        }
    }
}
