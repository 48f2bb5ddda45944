/*
 * Checks DGEventTracking's sampling percentage with a listener that records each event's name with
 * its sdk_name and level parameters. At 100 percent, trackSdk wraps its setup task between
 * sdk_init_start and sdk_init_complete events, and game events are delivered. After init again at
 * 0 percent, nothing reaches the listener, yet trackSdk still runs its setup task.
 */
package com.melteno.eventtracking;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melteno.unityeventtracking.DGEventTracking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DGEventTrackingTest {

    @Test
    public void deliversToItsListenerAtFullPercentAndNotAtZero() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        EventTrackingListener listener = new EventTrackingListener() {
            public String platformName() {
                return "test-platform";
            }

            public void onTrack(String event, JSONObject params) {
                // opt gives null for a missing key, which is why the expected entries read "null"
                // where a parameter is absent.
                got.add(event + " " + params.opt("sdk_name") + " " + params.opt("level"));
            }

            public void onSetSuperProperty(JSONObject superProperty) {
            }

            public void onUnsetSuperProperty(String[] keys) {
            }

            public void onClearSuperProperty() {
            }
        };

        DGEventTracking.shared().init(app, true, 100, "test-platform", listener);
        DGEventTracking.shared().trackSdk("growth", () -> got.add("setup ran"));
        DGEventTracking.shared().trackGameLevelStarted(new JSONObject().put("level", 3));
        assertEquals(List.of("sdk_init_start growth null", "setup ran", "sdk_init_complete growth null",
                "level_start null 3"), got);

        got.clear();
        // The shared instance is initialised a second time, with the same listener but at 0
        // percent.
        DGEventTracking.shared().init(app, true, 0, "test-platform", listener);
        DGEventTracking.shared().trackSdk("ta", () -> got.add("setup ran"));
        // With null params and 0 percent, nothing is added; only the setup task's entry remains.
        DGEventTracking.shared().trackIapStarted(null);
        assertEquals(List.of("setup ran"), got);
    }
}
