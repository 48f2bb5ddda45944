/*
 * Static helpers: pause flag and ad identifiers held in static fields, main-thread dispatch
 * through a lazily built main-looper Handler, platform and tracking values read from manifest
 * metadata, and string lookup that resolves "@string/" references against the current Activity's
 * resources. Context and Activity come from AppContext, so the string lookups return null or a
 * given default when no Activity or Context is available.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.FGHelper;
import com.melteno.common.AppContext;
import com.melteno.common.util.AppUtil;
import com.melteno.common.util.Util;

/**
 * This class is meant to provide easy access to generic helpers functions.
 */
@Deprecated
public final class Utils {

    private static boolean sAppPaused;
    public static boolean isAppPaused() {
        return sAppPaused;
    }
    public static void setAppPaused(boolean paused) {
        sAppPaused = paused;
    }

    private static String sPlayAdId;
    public static String getPlayAdId() {
        return sPlayAdId;
    }
    public static void setPlayAdId(String adid) {
        // Null or empty IDs are ignored, keeping the previous value. An accepted ID is also passed
        // to FGHelper.setIDFA.
        if (null != adid && !adid.isEmpty()) {
            sPlayAdId = adid;
            FGHelper.setIDFA(adid);
        }
    }

    private static String sAmazonAdId;
    public static String getAmazonAdId() {
        return sAmazonAdId;
    }
    public static void setAmazonAdId(String adid) {
        // Null or empty IDs keep the earlier value.
        if (TextUtils.isEmpty(adid)) return;
        sAmazonAdId = adid;
    }

    public static boolean isAppInstalled(String packageName) {
        return AppUtil.isAppInstalled(getContext(), packageName);
    }


    private static Handler sHandler;
    public static Handler getHandler() {
        // Created on first use and bound to the main looper, so posted work runs on the UI thread.
        if (sHandler == null) {
            sHandler =  new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void run(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued and runs later.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public interface ConditionalRunnable extends  Runnable {
        boolean prepared();
    }

    /**
     *
     * @param cr 检查回调是否能立刻执行
     * @param checkPeriod 重新检查的间隔(毫秒)
     */
    public static void run(final ConditionalRunnable cr, final long checkPeriod) {

        // prepared() is first checked on the caller's thread, then on the main thread for each
        // retry. Polling has no limit: with checkPeriod 500 it checks at 0, 500 and 1000 ms, and
        // so on, and runs the task at the first true.
        if (cr.prepared()) {
            run(cr);
        } else {
            Runnable checker =  new Runnable() {
                @Override
                public void run() {
                    Utils.run(cr, checkPeriod);
                }
            };
            getHandler().postDelayed(checker, checkPeriod);
        }
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static Activity getActivity() {
        return AppContext.getInstance().getActivity();
    }

    public static boolean isAmazonPlatform() {
        String platform = getPlatformString();
        // A missing platform entry gives null, which counts as not Amazon.
        return platform != null && platform.equals(MeltenoSta.PLATFORM_AMAZON);
    }

    public static boolean isGetAppsPlatform() {
        return  getPlatformString() != null && getPlatformString().equals(MeltenoSta.PLATFORM_GETAPPS);
    }

    private static final String kMetaDataPlatform = "com.degoo.diguogameshow.platform";
    public static String getPlatformString() {
       return Util.getMetaData(kMetaDataPlatform);
    }

    private static final String ResPrefixString = "@string/";
    public static String getString(String key) {
        String prefix = ResPrefixString;
        if (key != null && key.startsWith(prefix)) {
            // For "@string/app_name", indexOf returns 0 and substring(8) gives "app_name". Other
            // keys, and null, come back unchanged.
            int prefix_location = key.indexOf(prefix);
            return getStringResource(key.substring(prefix_location + prefix.length()));
        }
        return key;
    }

    public static String getStringResource(String resourceName) {
        Activity activity = getActivity();
        if (activity==null) return null;
        String package_name = activity.getPackageName();
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when no such string exists. That case and a failed lookup are
        // both logged and give null.
        int resid = resources.getIdentifier(resourceName, "string", package_name);
        if (resid != 0 ) {
            try {
                return resources.getString(resid);
            } catch (Resources.NotFoundException e ) {
            }
        }
        Log.e("Utils", "getStringResource=" + resourceName);
        return null;
    }

    public static String getStringRes(Context context, int stringResId, String defaultString) {
        if (context != null) {

            try {
                return context.getString(stringResId);
            } catch ( Resources.NotFoundException e ) {

            }
        }

        return defaultString;
    }

    private static String sTrackAppid;
    public static String getTrackAppId() {
        // A missing metadata value leaves the cache null, so it is read again on the next call and
        // callers get an empty string.
        if (sTrackAppid ==null) {
            sTrackAppid = Util.getMetaData("MeltenoTrack_App_ID");
        }
        return sTrackAppid == null ? "" : sTrackAppid;
    }


}
