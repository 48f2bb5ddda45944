// Stand-in for the Facebook SDK's app event names and parameter keys.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "completed_tutorial";
    public static final String EVENT_PARAM_LEVEL = "level";
    public static final String EVENT_PARAM_SUCCESS = "success";
    public static final String EVENT_PARAM_CONTENT_ID = "content_id";
}
