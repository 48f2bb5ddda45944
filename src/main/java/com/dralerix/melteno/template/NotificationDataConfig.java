package com.dralerix.melteno.template;

/**
 * Resources of the app's notifications. The app icon (first value) and the play icon (last, for a
 * custom layout with a play button) are not read: the large icon shows the app.
 */
public class NotificationDataConfig {
    final int smallIcon;
    final Class<?> launchActivity;
    final int channelId;
    /** A string resource holding the small icon's colour, e.g. "#FF8800". */
    final int smallIconColor;
    final int channelName;
    final int largeIcon;

    public NotificationDataConfig(int appIcon, int smallIcon, Class<?> launchActivity, int channelId,
                                  int smallIconColor, int channelName, int largeIcon, int playIcon) {
        this.smallIcon = smallIcon;
        this.launchActivity = launchActivity;
        this.channelId = channelId;
        this.smallIconColor = smallIconColor;
        this.channelName = channelName;
        this.largeIcon = largeIcon;
    }
}
