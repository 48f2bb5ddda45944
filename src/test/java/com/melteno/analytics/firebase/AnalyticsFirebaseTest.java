package com.melteno.analytics.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFirebaseTest {

    @Test
    public void eventGetsSuperPropertiesAndRevenueWhenAbsentAndTheTokenReachesTheListener() throws JSONException {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        List<String> tokens = new ArrayList<>();
        // The app's listener: events without their own revenue get the current ad revenue.
        AnalyticsFirebase.getInstance().setListener(new FirebaseListener() {
            public void onGetTokenDidComplete(String token) {
                tokens.add(token);
            }

            public JSONObject onWillTrackEvent(String event, JSONObject properties) {
                try {
                    if (!properties.has("revenue")) properties.put("revenue", 0.75);
                } catch (JSONException ignored) {
                }
                return properties;
            }
        });
        AnalyticsFirebase.getInstance().init();
        UnityFirebase.setImpl(new FirebaseImpl());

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

        ShadowLooper.idleMainLooper();
        assertEquals(1, tokens.size());
        assertTrue(tokens.get(0).startsWith("fcm-"));
    }
}
