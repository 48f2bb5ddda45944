// Stand-in for SafeDK's logger, a hook its build tool wove into the app's files; it only logs.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
