package com.melteno.privacy.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melteno.common.AppContext;
import com.melteno.common.util.PrivacyUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The privacy library's state: the game's context and activity, the user's country code and the
 * stored GDPR consent (1 granted, -1 refused or never asked).
 */
public class DGPrivacyUtils {
    private static final String PREFS = "dg_privacy";
    private static final String GDPR_CONSENT = "gdpr_consent";
    private static final String COUNTRY_CODE = "country_code";
    private static Context sContext;
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
        if (context instanceof Activity) sActivity = new WeakReference<>((Activity) context);
    }

    /** The context set by the game, else the app's. */
    public static Context getContext() {
        return sContext != null ? sContext : AppContext.getContext();
    }

    /** The activity set by the game, else the current one. */
    public static Activity getActivity() {
        Activity activity = sActivity.get();
        return activity != null ? activity : AppContext.getInstance().getActivity();
    }

    /** A boolean from the application's manifest meta-data. */
    public static boolean getMetaDataBoolean(Context context, String key, boolean defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    private static SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Kept across launches, so the last known country applies until the IP query answers. */
    public static void setCountryCode(String countryCode) {
        prefs().edit().putString(COUNTRY_CODE, countryCode).apply();
    }

    /** The upper-case country code, "" while unknown. */
    public static String getCountryCode() {
        return prefs().getString(COUNTRY_CODE, "").toUpperCase(Locale.US);
    }

    public static void setGDPRConsent(int consent) {
        prefs().edit().putInt(GDPR_CONSENT, consent).apply();
    }

    public static int getGDPRConsent() {
        return prefs().getInt(GDPR_CONSENT, -1);
    }

    /**
     * Consent is needed in the EEA, the UK, Switzerland and the US until the user has granted it.
     */
    public static boolean needConsent() {
        String country = getCountryCode();
        boolean required = PrivacyUtil.isEEAUser(country) || country.equals("GB") || country.equals("CH") || country.equals("US");
        return required && getGDPRConsent() != 1;
    }
}
