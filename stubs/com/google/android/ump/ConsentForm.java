// Stand-in for Google's User Messaging Platform (UMP) SDK: the consent form, a dialog asking for consent
// that stores the user's answer and dismisses.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent (UMP stand-in)")
                .setMessage("Allow personalised ads and data use?")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> {
                    information.record(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (d, w) -> {
                    information.record(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
