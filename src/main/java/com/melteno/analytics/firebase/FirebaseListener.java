package com.melteno.analytics.firebase;

import org.json.JSONObject;

/**
 * Hooks of AnalyticsFirebase: the messaging token once init has it, and each event's properties
 * before it is logged (the returned object is what gets logged).
 */
public interface FirebaseListener {
    void onGetTokenDidComplete(String token);

    JSONObject onWillTrackEvent(String event, JSONObject properties);
}
