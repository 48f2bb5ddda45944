// Stand-in for Google's User Messaging Platform (UMP) SDK: debug settings that force the user's geography.
package com.google.android.ump;

import android.content.Context;
import android.util.Log;

public class ConsentDebugSettings {
    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    final int debugGeography;

    private ConsentDebugSettings(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        /**
         * Only logs; here the debug geography holds on any device, UMP's only on listed test
         * devices.
         */
        public Builder addTestDeviceHashedId(String hashedId) {
            Log.d(UserMessagingPlatform.TAG, "test device " + hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography);
        }
    }
}
