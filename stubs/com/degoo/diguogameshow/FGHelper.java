// Stand-in for the game-show library's device helper. The advertising id (from Play services on a
// device) is here an id kept per install in the helper's preferences; the country comes from the
// SIM, else the network, else the locale.
package com.degoo.diguogameshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.melteno.common.util.DeviceUtil;

import java.util.UUID;

public class FGHelper {
    private static final String TAG = "DGHelper";
    private static FGHelperDelegate sDelegate;
    private static Context sContext;

    public interface AdIdListener {
        void onResult(String adId);
    }

    public static void setDelegate(FGHelperDelegate delegate) {
        sDelegate = delegate;
    }

    public static void setIDFA(String adId) {
        Log.i(TAG, "ad id " + adId);
    }

    /** Answers on a later main-looper turn, as the Play services lookup does. */
    public static void getGoogleAdId(Context context, AdIdListener listener) {
        sContext = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("fghelper", Context.MODE_PRIVATE);
        String id = prefs.getString("gaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("gaid", id).apply();
        }
        String adId = id;
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "gaid " + adId + " adjust " + (sDelegate == null ? null : sDelegate.getAdjustId()));
            listener.onResult(adId);
        });
    }

    public static String getSSAID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountryCode(Context context) {
        return DeviceUtil.getCountryCode(context);
    }

    /** As getCountryCode(Context), with the context of the last ad id lookup. */
    public static String getCountryCode() {
        return getCountryCode(sContext);
    }
}
