// Stand-in for Google's User Messaging Platform (UMP) SDK: the parameters of a consent information update.
package com.google.android.ump;

import android.util.Log;

public class ConsentRequestParameters {
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        /**
         * Only logs the flag; UMP sends it with the consent request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            Log.d(UserMessagingPlatform.TAG, "under age of consent " + underAge);
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugSettings);
        }
    }
}
