/*
 * Checks three Utils helpers against a Robolectric application. The first is resolving "@string/"
 * references to resource text. The second is the app-paused flag. The third is Utils.run, which
 * the assertions expect to run a task at once on the main thread, but only to queue it on the main
 * looper when called from another thread.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void stringLookupsPausedFlagAndRunOnTheMainThread() throws InterruptedException {
        // Set up before any Utils call, so the helpers below have this application to work with.
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("Card", Utils.getString("@string/app_name"));
        // An unknown resource name gives null, while text without the reference prefix comes back
        // unchanged.
        assertNull(Utils.getString("@string/no_such_string"));
        assertEquals("plain", Utils.getString("plain"));

        Utils.setAppPaused(true);
        assertTrue(Utils.isAppPaused());

        List<String> ran = new ArrayList<>();
        Utils.run(() -> ran.add("main"));
        assertEquals(List.of("main"), ran);
        Thread worker = new Thread(() -> Utils.run(() -> ran.add("worker")));
        worker.start();
        worker.join();
        // join only waits for the worker to hand the task off. The task still has not run until
        // the main looper is idled.
        assertEquals(List.of("main"), ran);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("main", "worker"), ran);
    }
}
