package com.zenbevio.melteno.sta;

import com.melteno.common.UserPrefs;

/**
 * Switches shared by Legacy and the Buy* milestone events. installDays counts 24-hour spans since
 * install (1 on the install day), totalDays the days the app was opened. All groups stay off until
 * updateEventSwitch runs.
 */
public class StaDefine {
    public enum EventType {A, B, C}

    public enum AdType {HAD, NAD, AFAD, HAFAD}

    private static boolean eventAOn, eventBOn, eventCOn;
    private static boolean countryCodeSuccess;
    private static final String kS3RequestSuccess = "sta_s3_request_success";

    /**
     * A: the first week after install. B: the 5 days of BuyAdCount's B table, the app opened on
     * every one of them so far. C: the 2 days of the C table.
     */
    public static void updateEventSwitch(int installDays, int totalDays) {
        eventAOn = installDays <= 7;
        eventBOn = installDays <= 5 && totalDays >= installDays;
        eventCOn = installDays <= 2;
    }

    public static boolean isEventAOn() {
        return eventAOn;
    }

    public static boolean isEventBOn() {
        return eventBOn;
    }

    public static boolean isEventCOn() {
        return eventCOn;
    }

    /** Set once the country code is known; BuyTop then reads the country's thresholds. */
    public static boolean isCountryCodeSuccess() {
        return countryCodeSuccess;
    }

    public static void setCountryCodeSuccess(boolean success) {
        countryCodeSuccess = success;
    }

    /**
     * Set once BuyTop's revenue config has been fetched. It is kept, as BuyTop keeps the fetched
     * config: on later launches its cached copy is ready too.
     */
    public static boolean isS3RequestSuccess() {
        return UserPrefs.getBoolForKey(kS3RequestSuccess, false);
    }

    public static void setS3RequestSuccess(boolean success) {
        UserPrefs.setBoolForKey(kS3RequestSuccess, success);
    }
}
