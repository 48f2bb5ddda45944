// Stand-in for Google's User Messaging Platform (UMP) SDK: the consent state, kept in the default
// SharedPreferences with the IAB TCF keys the app reads. Consent is required in the EEA: where the
// device's country (as the IP stand-in reads it) is in it, or under a debug geography of EEA; the
// user's choice in the form makes it obtained.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melteno.common.util.PrivacyUtil;

import java.util.Locale;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String STATUS = "ump_consent_status";
    private static final String PURPOSES = "IABTCF_PurposeConsents";
    private static final String VENDORS = "IABTCF_VendorConsents";
    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Answers on the main thread, later, as the SDK's network request would. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        boolean eea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                || PrivacyUtil.isEEAUser(Locale.getDefault().getCountry());
        int status = !eea ? ConsentStatus.NOT_REQUIRED
                : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        prefs.edit().putInt(STATUS, status).apply();
        Log.d(UserMessagingPlatform.TAG, "consent info update: eea " + eea + " status " + status);
        UserMessagingPlatform.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    /** A form exists where consent is regulated, whether or not it was already given. */
    public boolean isConsentFormAvailable() {
        int status = getConsentStatus();
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public int getConsentStatus() {
        return prefs.getInt(STATUS, ConsentStatus.UNKNOWN);
    }

    /** Forgets the status and the user's choice. */
    public void reset() {
        prefs.edit().remove(STATUS).remove(PURPOSES).remove(VENDORS).apply();
        Log.d(UserMessagingPlatform.TAG, "reset");
    }

    /** Stores the user's choice from the form: "1" for consent, "0" for refusal. */
    void record(boolean consent) {
        String value = consent ? "1" : "0";
        prefs.edit().putInt(STATUS, ConsentStatus.OBTAINED).putString(PURPOSES, value).putString(VENDORS, value).apply();
        Log.d(UserMessagingPlatform.TAG, "user consent " + consent);
    }
}
