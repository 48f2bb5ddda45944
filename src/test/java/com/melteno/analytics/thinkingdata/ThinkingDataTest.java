/*
 * Reads events sent by the DEFAULT project from logcat. It checks that the project is off while
 * UnitySta's country is listed in the cached ta_off_countries setting. It also checks that events
 * sent while on carry super properties: the daily counters from start-up, and the playing_ad_id
 * from an ad impression until that key is unset.
 */
package com.melteno.analytics.thinkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.degoo.diguogameshow.AppConfig;
import com.melteno.sdk.TA;
import com.zenbevio.melteno.UnitySta;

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

/** The DEFAULT project as BaseApplication.initDefaultTA set it up when the application started. */
@RunWith(RobolectricTestRunner.class)
public class ThinkingDataTest {
    /**
     * Lines of the DEFAULT project start with this prefix; sent() strips it, leaving "event
     * {json}".
     */
    private static final String PREFIX = "DEFAULT track ";

    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingData")) {
            if (item.msg.startsWith(PREFIX)) sent.add(item.msg.substring(PREFIX.length()));
        }
        return sent;
    }

    @Test
    public void eventCarriesSuperPropertiesAndIsSentOnlyWhileOn() throws JSONException {
        ShadowLooper.idleMainLooper(); // BaseApplication.refreshData: today's open count
        // The app's listener: off in a country listed in ta_off_countries.
        AppConfig.getCache(RuntimeEnvironment.getApplication()).put("ta_off_countries", "FR,DE");
        // DE is in the list, so the project is off and the track below sends nothing.
        UnitySta.setCountryCode("DE");
        // Clears earlier log lines so sent() sees only events from here on.
        ShadowLog.clear();
        TA.track("app_low_memory", null);
        assertFalse(TA.isOn(TALabel.DEFAULT.toString()));
        assertEquals(List.of(), sent());

        // US is not listed, so the project is on again with no other call.
        UnitySta.setCountryCode("US");
        assertTrue(TA.isOn(TALabel.DEFAULT.toString()));
        TA.trackAdImpression("DEFAULT", "tx1", "unit", "Interstitial", "admob", "nu", "MAX", "tok", "c", "rc", "d", "dn", "w");
        TA.track("DEFAULT", "recharge", new JSONObject().put("pay_reason", "gem_1"));
        TA.unsetSuperProperty("playing_ad_id");
        TA.track("app_low_memory", null);

        List<String> sent = sent();
        // Three sends: the impression, the recharge and the second low-memory event. The
        // low-memory event tracked while off is not among them.
        assertEquals(3, sent.size());
        assertTrue(sent.get(0).startsWith("ad_impression "));
        JSONObject recharge = new JSONObject(sent.get(1).substring("recharge ".length()));
        assertEquals("gem_1", recharge.getString("pay_reason"));
        // Counters set at start-up: the first open on the first day, each read as 1.
        assertEquals(1, recharge.getInt("daily_open_times"));
        assertEquals(1, recharge.getInt("user_activate_day"));
        assertEquals("tx1", recharge.getString("playing_ad_id"));
        // Once unset, playing_ad_id no longer appears on later events.
        assertFalse(new JSONObject(sent.get(2).substring("app_low_memory ".length())).has("playing_ad_id"));
    }
}
