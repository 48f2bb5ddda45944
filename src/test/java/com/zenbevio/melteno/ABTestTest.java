/*
 * Checks ABTest's static state in one sequence, each step relying on what the previous one set.
 * Codes are parsed from version strings, and only the first code set is kept. Remote values are
 * then read through a fixed-map RemoteConfig backend whose keys carry the app id as a prefix. An
 * acknowledged group reaches a listener once, after the main looper runs.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {
    /**
     * Keys prefixed with the app id "card7" are the ones read through ABTest's getters; "ab_code"
     * is the only unprefixed key.
     */
    private static final Map<String, String> REMOTE = Map.of("card7_coins", "2.5", "card7_group", "B", "ab_code", "2");

    /** A remote config backend over a fixed map, for app id "card7". */
    private static class MapConfig implements RemoteConfig.Impl {
        public String getAppId() {
            return "card7";
        }

        public void fetch(Activity activity, RemoteConfig.OnCompleteListener listener) {
            listener.onComplete(true, false);
        }

        public boolean getBoolean(String key) {
            return Boolean.parseBoolean(getString(key));
        }

        public double getDouble(String key) {
            // Absent keys read as "0" for numbers and "" for strings, so getBoolean of an absent
            // key is false.
            return Double.parseDouble(REMOTE.getOrDefault(key, "0"));
        }

        public long getLong(String key) {
            return Long.parseLong(REMOTE.getOrDefault(key, "0"));
        }

        public String getString(String key) {
            return REMOTE.getOrDefault(key, "");
        }
    }

    @Test
    public void codesAreParsedAndKeptOnceRemoteValuesUseTheAppIdPrefixAndAckGroupReachesListenersOnce() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        // Expected: group code 2 and build code 12 from the second string; the empty first entry
        // does not stop the parse.
        String[] versions = {"", "2.13.11-abTest_B12x"};
        assertEquals(2, ABTest.parseABCode(versions));
        assertEquals(12, ABTest.parseBuildCode(versions));

        assertTrue(ABTest.isUndefined());
        ABTest.setABCode(2, 12);
        // A second call must not replace the code set first, so the getters still give 2 and 12.
        ABTest.setABCode(1, 3);
        assertEquals(2, ABTest.getCode());
        assertEquals(12, ABTest.getVersionCode());

        RemoteConfig.setImpl(new MapConfig());
        assertEquals(2.5, ABTest.getDouble("coins"), 0);
        // The expected 2 exists in the map only under the unprefixed "ab_code".
        assertEquals(2, ABTest.getRemoteCode());

        List<String> heard = new ArrayList<>();
        ABTestCallback listener = (event, group) -> heard.add(event + ":" + group);
        ABTest.addListener(listener);
        // Added twice, yet heard ends with one entry, so a duplicate listener is notified only
        // once.
        ABTest.addListener(listener);
        ABTest.ackGroup();
        // Not acknowledged yet: the delivery waits for the main looper to run.
        assertFalse(ABTest.hasAckGroup());
        ShadowLooper.idleMainLooper();
        ABTest.removeListener(listener);

        // Group "B" comes from the "card7_group" entry.
        assertEquals(List.of("ack_group:B"), heard);
        assertTrue(ABTest.hasAckGroup());
    }
}
