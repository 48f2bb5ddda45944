package com.melteno.analytics.firebase;

import static org.junit.Assert.assertEquals;

import com.dralerix.melteno.template.UnityFirebase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melteno.common.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Firebase as BaseApplication.initFirebase set it up, with its listener, when the application started. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFirebaseTest {

    @Test
    public void eventGetsSuperPropertiesAndRevenueWhenAbsentAndTheTokenReachesTheListener() throws JSONException {
        // The app's listener: events without their own revenue get the ad revenue UnitySta has stored.
        UserPrefs.setDoubleForKey("ad_revenue", 0.75);
        ShadowLog.clear();

        UnityFirebase.setSuperProperty(new JSONObject().put("cur_level", 4));
        UnityFirebase.logEvent("level_up", null);
        android.os.Bundle own = new android.os.Bundle();
        own.putDouble("revenue", 2.5);
        UnityFirebase.logEvent("purchase_done", own);

        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("event ")) events.add(item.msg);
        }
        assertEquals(List.of("event level_up {cur_level=4, revenue=0.75}", "event purchase_done {cur_level=4, revenue=2.5}"), events);

        // The token from init reaches the listener, which hands it on to AppsFlyer as its uninstall token.
        ShadowLooper.idleMainLooper();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        List<String> uninstallTokens = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith("uninstallToken ")) uninstallTokens.add(item.msg);
        }
        assertEquals(List.of("uninstallToken " + token), uninstallTokens);
    }
}
