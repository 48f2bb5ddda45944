/*
 * Checks AppsFlyer attribution as the Unity side sees it. Start waits for a DMA choice and a
 * customer user id; the conversion data then reaches the game as a UnityMessenger.onDataDidChange
 * log line, is saved in UserPrefs and can be read through UnityAppsFlyer's statics. Logged events
 * gain extra parameters. Everything is observed through ShadowLog under the "Unity" and
 * "AppsFlyer" tags.
 */
package com.melteno.unityappsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melteno.appsflyerhelper.DGAppsFlyerHelper;
import com.melteno.common.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Attribution as GlobalApplication.initAppsFlyer started it from the manifest's meta-data. */
@RunWith(RobolectricTestRunner.class)
public class UnityAppsFlyerTest {
    /**
     * Prefix of the log line that carries attribution to the game; the rest is a JSON message and
     * a closing parenthesis.
     */
    private static final String ATTRIBUTION = "UnityMessenger.onDataDidChange(";

    /**
     * Returns, in log order, the text after prefix for each line under tag that starts with it.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) found.add(item.msg.substring(prefix.length()));
        }
        return found;
    }

    @Test
    public void conversionDataReachesTheHelperListenerIsStoredAndAnsweredThroughTheUnityStatics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnityAppsFlyer.disableRequestServer();

        // Start waits for a DMA choice and a customer user id.
        DGAppsFlyerHelper.INSTANCE.setDMAStatus(app, false);
        ShadowLooper.idleMainLooper();
        // With only the DMA choice made, nothing has reached the game yet.
        assertEquals(List.of(), logs("Unity", ATTRIBUTION));
        UnityAppsFlyer.setCustomerUserId("user-1");
        ShadowLooper.idleMainLooper();

        // The app's listener tells the game the attribution.
        List<String> toGame = logs("Unity", ATTRIBUTION);
        assertEquals(1, toGame.size());
        // Dropping the last character removes the closing parenthesis so the message parses as
        // JSON.
        JSONObject message = new JSONObject(toGame.get(0).substring(0, toGame.get(0).length() - 1));
        assertEquals("attribution", message.getString("key"));
        assertEquals("Organic", message.getJSONObject("data").getString("af_status"));
        assertEquals("Organic", UserPrefs.getStringForKey("af_status", ""));
        // The install time is saved alongside af_status.
        assertFalse(UserPrefs.getStringForKey("af_install_time", "").isEmpty());
        assertEquals("Organic", new JSONObject(UnityAppsFlyer.getConversionData()).getString("af_status"));
        assertTrue(UnityAppsFlyer.isOrganic());
        // An organic install has an empty attribution network.
        assertEquals("", UnityAppsFlyer.getAttrNetwork());

        // Clears earlier logs so only the two events below are counted.
        ShadowLog.clear();
        UnityAppsFlyer.logEvent("level_up", "{\"lv\":3}");
        UnityAppsFlyer.logEvent("app_open1", null);
        List<String> sent = logs("AppsFlyer", "logEvent ");
        assertEquals(2, sent.size());
        // The params JSON {"lv":3} appears as lv=3 in the logged map, each event gets an event_id,
        // and a null params string still produces an event.
        assertTrue(sent.get(0), sent.get(0).startsWith("level_up {") && sent.get(0).contains("lv=3") && sent.get(0).contains("event_id="));
        // GlobalApplication's data source adds the ad revenue to every event.
        assertTrue(sent.get(1), sent.get(1).startsWith("app_open1 {") && sent.get(1).contains("event_id=")
                && sent.get(1).contains("af_revenue=0.0") && sent.get(1).contains("af_currency=USD"));
    }
}
