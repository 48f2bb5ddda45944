// Stand-in for Google's User Messaging Platform (UMP) SDK: entry point for the consent information and form.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    static final String TAG = "UMP";

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** Loads on the main thread, later; fails where no form is available. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation information = getConsentInformation(context);
        post(() -> {
            if (information.isConsentFormAvailable()) onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
            else onFailure.onConsentFormLoadFailure(new FormError(3, "No available form"));
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
