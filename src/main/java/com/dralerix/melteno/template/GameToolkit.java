package com.dralerix.melteno.template;

/**
 * Holds the notification resources the app gives at start.
 */
public class GameToolkit {
    private static NotificationDataConfig sConfig;

    public static void init(NotificationDataConfig config) {
        sConfig = config;
    }

    static NotificationDataConfig getConfig() {
        return sConfig;
    }
}
