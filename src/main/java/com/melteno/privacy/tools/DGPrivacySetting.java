package com.melteno.privacy.tools;

import com.google.android.ump.ConsentDebugSettings;
import com.melteno.common.AppContext;

/**
 * Debug settings of the privacy library. In debug mode the consent form is requested as for a user in
 * the EEA, so it can be seen from anywhere.
 */
public class DGPrivacySetting {
    private static final DGPrivacySetting INSTANCE = new DGPrivacySetting();

    public static DGPrivacySetting getInstance() {
        return INSTANCE;
    }

    /** Follows the app's debug flag (AppConfig). */
    public boolean isDebug() {
        return AppContext.getInstance().isDebug();
    }

    public int getDebugGeography() {
        return ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
