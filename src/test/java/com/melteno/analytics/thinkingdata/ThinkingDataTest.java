package com.melteno.analytics.thinkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.sdk.TA;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThinkingDataTest {
    private static final String PREFIX = "DEFAULT track ";

    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingData")) {
            if (item.msg.startsWith(PREFIX)) sent.add(item.msg.substring(PREFIX.length()));
        }
        return sent;
    }

    @Test
    public void eventCarriesSuperPropertiesAndPassesTheListenerOnlyWhileOn() throws JSONException {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        boolean[] on = {false};
        List<String> willTrack = new ArrayList<>();
        ThinkingData.sharedInstance(TALabel.DEFAULT).init(new ThinkingDataConfig().setAppOpenTime(3).setCountryCode("DE"),
                new ThinkingDataListener() {
                    public int getUserActivateDay() {
                        return 5;
                    }

                    public JSONObject onWillTrackEvent(String event, JSONObject properties) {
                        willTrack.add(event);
                        return properties;
                    }

                    public boolean isOn() {
                        return on[0];
                    }
                });
        TA.setImpl(new ThinkingDataImpl());

        TA.track("app_create", null);
        assertFalse(TA.isOn(TALabel.DEFAULT.toString()));
        assertEquals(List.of(), sent());

        on[0] = true;
        TA.trackAdImpression("DEFAULT", "tx1", "unit", "Interstitial", "admob", "nu", "MAX", "tok", "c", "rc", "d", "dn", "w");
        TA.track("DEFAULT", "recharge", new JSONObject().put("pay_reason", "gem_1"));
        TA.unsetSuperProperty("playing_ad_id");
        TA.track("app_low_memory", null);

        List<String> sent = sent();
        assertEquals(List.of("ad_impression", "recharge", "app_low_memory"), willTrack);
        JSONObject recharge = new JSONObject(sent.get(1).substring("recharge ".length()));
        assertEquals("gem_1", recharge.getString("pay_reason"));
        assertEquals("DE", recharge.getString("country_code"));
        assertEquals(3, recharge.getInt("daily_open_times"));
        assertEquals(5, recharge.getInt("user_activate_day"));
        assertEquals("tx1", recharge.getString("playing_ad_id"));
        assertFalse(new JSONObject(sent.get(2).substring("app_low_memory ".length())).has("playing_ad_id"));
    }
}
