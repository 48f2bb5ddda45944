/*
 * Maps AppLovin MAX ads onto the app's own ad type, platform and grade values, and runs the ad SDK
 * startup steps. initMAX first calls each optional mediation helper's beforeMaxInit hook through
 * reflection, then starts AppLovin, and on success passes the country code to the static listener.
 * init calls the afterMaxInit hooks and an upload hook in the same way, then starts AdMob
 * mediation with the current GDPR consent. A helper class missing from the build is skipped, and
 * its exception goes to the shared exception handler when one is set. The file also reads a stored
 * advertising ID and checks Google Play services.
 */
package com.melteno.tactic.owl.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.melteno.admobmediationcombine.AdmobMediationHelper;
import com.melteno.applovinadapter.ApplovinHelper;
import com.melteno.googlead.common.fundation.json.SingleResultCallback;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.model.DGPrivacySettings;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.googlead.common.utils.DGAdUtil;
import com.melteno.tactic.owl.base.common.DGAdAssert;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class Supports {
    /**
     * Key in the shared preferences from DGAdUtils under which the advertising ID is stored.
     */
    private final static String kPlayAdId = "gps_adid";

    public interface Listener {
        void onMaxInitialized(String countryCode);
    }

    /**
     * Single static slot; setListener replaces any earlier listener, and the MAX callback reads it
     * only when initialization finishes.
     */
    private static Listener listener;


    public static DGAdType getAdType(final MaxAd ad) {

        // BANNER and LEADER both count as Banner; any other format not listed here, such as MREC,
        // falls through to Unknown.
        if (ad.getFormat() == MaxAdFormat.BANNER || ad.getFormat() == MaxAdFormat.LEADER) {
            return DGAdType.Banner;
        } else if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
            return DGAdType.Interstitial;
        } else if (ad.getFormat() == MaxAdFormat.REWARDED) {
            return DGAdType.RewardedVideo;
        } else if (ad.getFormat() == MaxAdFormat.NATIVE) {
            return DGAdType.Native;
        } else {
            return DGAdType.Unknown;
        }
    }

    static public DGAdPlatform getAdPlatform(MaxAd ad) {
        // The network name is looked up by string; only names that map to no platform take the
        // reporting path below.
        DGAdPlatform platform = DGAdUtil.stringToPlatform(ad.getNetworkName());
        if (DGAdPlatform.Unknown != platform) {
            return platform;
        }

        // The unknown name is reported, and the ad is still counted as AppLovin, so callers never
        // get Unknown from this method.
        DGAdHandler.INSTANCE.onException(String.format("unknown network:%s", ad.getNetworkName()));

        return DGAdPlatform.AppLovin;
    }

    public static DGAdGrade getGrade(MaxAd ad) {
        if (null != ad) {
            DGAdType type = getAdType(ad);

            // Revenue for one impression is scaled by 1000 into a per-thousand figure so it can be
            // compared with the floor prices. For example, 0.003 becomes 3.0; with a High floor of
            // 5 and a Middle floor of 2 the ad grades Middle.
            double revenue = ad.getRevenue() * 1000;

            // High is checked before Middle, so a value that clears both floors is graded High.
            if (revenue >= DGAdConfig.getInstance().getFloorPrice(type, DGAdGrade.High)) {
                return DGAdGrade.High;
            }

            if (revenue >= DGAdConfig.getInstance().getFloorPrice(type, DGAdGrade.Middle)) {
                return DGAdGrade.Middle;
            }

        } else {
            // A null ad fails the state check and, if the check returns, is graded Low.
            DGAdAssert.checkState(false);
        }

        return DGAdGrade.Low;
    }


    public static void init(Context context, String admobAppId) {
        // Each hook sits in its own try block, so a helper that is missing or fails does not stop
        // the hooks after it. Class.forName throws when the helper is not in the build.
        try {
            Class<?> clazz = Class.forName("com.melteno.bigmediationcombine.DGBigMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            // INSTANCE is read as a static field, which is why the target object is null.
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("afterMaxInit");
            method.invoke(helperInstance);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }
        try {
            Class<?> clazz = Class.forName("com.melteno.middlemediationcombine.DGMiddleMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            // Only this helper receives the context and the AdMob app ID; the other afterMaxInit
            // hooks take no arguments.
            java.lang.reflect.Method method = clazz.getMethod("afterMaxInit", Context.class, String.class);
            method.invoke(helperInstance, context, admobAppId);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }
        try {
            Class<?> clazz = Class.forName("com.melteno.lowmediationcombine.DGLowMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("afterMaxInit");
            method.invoke(helperInstance);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }
        try {
            Class<?> clazz = Class.forName("com.melteno.russiamediationcombine.DGRussiaMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("afterMaxInit");
            method.invoke(helperInstance);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }
		try {
            Class<?> clazz = Class.forName("com.melteno.inmobiadapter.InmobiHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("inmobiDataUpload",Context.class);
            method.invoke(helperInstance,context);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }
		
        // Consent is read at call time, so the GDPR choice must be recorded before init runs for
        // AdMob to receive it.
        boolean isAgree = DGPrivacySettings.INSTANCE.isAgreeGDPR();
        AdmobMediationHelper.INSTANCE.init(context,isAgree);
    }

    public static void initMAX(Context context, boolean isTest) {

        // The beforeMaxInit hooks all run before ApplovinHelper.init, so each helper can prepare
        // before the SDK starts.
        try {
            Class<?> clazz = Class.forName("com.melteno.bigmediationcombine.DGBigMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("beforeMaxInit");
            method.invoke(helperInstance);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }
        try {
            Class<?> clazz = Class.forName("com.melteno.middlemediationcombine.DGMiddleMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("beforeMaxInit");
            method.invoke(helperInstance);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }

        try {
            Class<?> clazz = Class.forName("com.melteno.lowmediationcombine.DGLowMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("beforeMaxInit");
            method.invoke(helperInstance);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }

        try {
            Class<?> clazz = Class.forName("com.melteno.russiamediationcombine.DGRussiaMediationHelper");
            java.lang.reflect.Field field = clazz.getDeclaredField("INSTANCE");
            Object helperInstance = field.get(null);
            java.lang.reflect.Method method = clazz.getMethod("beforeMaxInit");
            method.invoke(helperInstance);
        } catch (Exception e) {
            if (DGAdHandler.INSTANCE.getExceptionHandler() != null) {
                DGAdHandler.INSTANCE.getExceptionHandler().onAdException(e);
            }
        }

        ApplovinHelper.INSTANCE.init(context, isTest, new SingleResultCallback<AppLovinSdkConfiguration>() {
            @Override
            public void onSuccess(AppLovinSdkConfiguration configuration) {
                // The listener is read when the callback fires, so a listener set after initMAX
                // but before success is still notified.
                if (null != listener) {
                    listener.onMaxInitialized(configuration.getCountryCode());
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static String getAdvertisingId() {
        SharedPreferences preferences = DGAdUtils.getSharedPreferences();
        // Returns null when no ID has been stored under the key.
        return preferences.getString(kPlayAdId, null);
    }

    /**
     * 需要安装Google Play服务
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        // Returns true only when Play services report SUCCESS. An update-required result shows a
        // dialog and still returns false, and every other result, or an IllegalStateException from
        // the check, returns false at once.
        GoogleApiAvailabilityLight availabilityLight = GoogleApiAvailabilityLight.getInstance();
        if (null != availabilityLight) {
            // 目前已知的可能涉及问题包括：
            // 用户当前的Play服务版本较旧，或者已被用户禁用。
            // 设备上没有Play服务。
            // Play服务软件包已损坏。
            // Play服务无法在当前用户配置文件中运行（例如次要用户）。
            int availabilityCode;
            try {
                availabilityCode = availabilityLight.isGooglePlayServicesAvailable(activity);
                if (availabilityCode == ConnectionResult.SUCCESS) {
                    return true;
                }
                // Only the update-required case goes on to the dialog below; other error codes
                // return without prompting the user.
                if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED != availabilityCode) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            }

            // At this point availabilityCode can only be SERVICE_VERSION_UPDATE_REQUIRED, since
            // every other path has already returned.
            final Intent intent = availabilityLight.getErrorResolutionIntent(activity, availabilityCode, "");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(availabilityLight.getErrorString(availabilityCode));
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (intent != null) {
                        // The resolution activity is started with request code 1000, so its result
                        // reaches the activity's onActivityResult under that code.
                        activity.startActivityForResult(intent, 1000);
                    }
                }
            });
            // The dialog cannot be dismissed by back or by touching outside it; OK is the only way
            // to close it.
            dialog.setCancelable(false);
            // Showing a dialog on a finishing activity can fail, so it is skipped in that case.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }

        return false;
    }

    public static void setListener(Listener listener) {
        Supports.listener = listener;
    }
}
