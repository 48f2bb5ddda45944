// Stand-in for the Facebook SDK's entry point: records that it was set up.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static boolean initialized;

    public static String getSdkVersion() {
        return "15.0.2";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
        initialized = true;
    }
}
