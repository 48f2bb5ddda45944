package com.zenbevio.melteno.sta;

/**
 * Switches shared by Legacy and the Buy* milestone events. installDays counts 24-hour spans since
 * install (1 on the install day), totalDays the days the app was opened. All groups stay off until
 * updateEventSwitch runs.
 */
public class StaDefine {
    public enum EventType {A, B, C}

    public enum AdType {HAD, NAD, AFAD, HAFAD}

    private static boolean eventAOn, eventBOn, eventCOn;
    private static boolean countryCodeSuccess, s3RequestSuccess;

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

    /** Set once BuyTop's revenue config has been fetched. */
    public static boolean isS3RequestSuccess() {
        return s3RequestSuccess;
    }

    public static void setS3RequestSuccess(boolean success) {
        s3RequestSuccess = success;
    }
}
