/*
 * Checks that UnityGame forwards Unity's level and account calls to both listener kinds, the plain
 * Listener and ListenerEx. Calls made on the main thread are heard at once. A call from another
 * thread is heard only after the main looper runs.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityGameTest {

    @Test
    public void levelAndAccountCallsReachListenersOnTheMainThread() throws Exception {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        UnityGame.setContext();
        List<String> heard = new ArrayList<>();
        UnityGame.addListener(new UnityGame.Listener() {
            public void onUserLevelDidChange(int userLevel) {
                heard.add("user" + userLevel);
            }

            public void onGameLevelDidChange(int gameLevel) {
                heard.add("level" + gameLevel);
            }

            public void onGameEvent(String event, String params) {
                heard.add(event + params);
            }

            public void onGameAccountDidChange(String accountId) {
                heard.add("account " + accountId);
            }
        });
        UnityGame.addListener(new UnityGame.ListenerEx() {
            public void onLevelStart(int level) {
                heard.add("start" + level);
            }

            public void onLevelComplete(int level) {
                heard.add("complete" + level);
            }

            // Left empty because fail and exit events are not asserted.
            public void onLevelFail(int level) {
            }

            public void onLevelExit(int level) {
            }
        });

        UnityGame.onGameLevelDidChange(4);
        UnityGame.onLevelComplete(4);
        // Each call reaches only the listener kind that has the matching method, and both are
        // heard synchronously since no looper idle ran.
        assertEquals(List.of("level4", "complete4"), heard);

        // Unity calls from its own thread; the listeners hear it on the main thread.
        Thread unity = new Thread(() -> UnityGame.onGameAccountDidChange("acc-9"));
        unity.start();
        unity.join();
        // The thread has finished, yet nothing was heard, so the account call is posted rather
        // than run on the calling thread.
        assertEquals(2, heard.size());
        ShadowLooper.idleMainLooper();
        // Index 2 is the entry added after the two level events.
        assertEquals("account acc-9", heard.get(2));
    }
}
