/*
 * Runs one test over UnitySystem's host queries: OS settings and the safe area before and after an
 * activity exists, clipboard copy, network state, vibration support and a vibrate call. Each
 * answer is checked against Robolectric's system services and shadows.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnitySystemTest {

    @Test
    public void answersClipboardSafeAreaNetworkVibrationAndOsSettingOnTheHost() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null));

        // Without an activity the OS setting and the safe area read as zeros.
        assertEquals(0, UnitySystem.getOSSetting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("[0, 0, 0, 0]", UnitySystem.getSafeArea());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Written through the activity's content resolver; the brightness read next must return
        // it.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals(120, UnitySystem.getOSSetting(Settings.System.SCREEN_BRIGHTNESS));
        // An unreadable rotation falls back to the orientation: portrait is 0.
        assertEquals(0, UnitySystem.getOSSetting(Settings.System.USER_ROTATION));
        // Even with an activity, the safe area is still expected to be all zeros here.
        assertEquals("[0, 0, 0, 0]", UnitySystem.getSafeArea());

        assertTrue(UnitySystem.copyTextToClipboard("invite-42"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The test expects a connection under Robolectric's default network state.
        assertTrue(UnitySystem.isNetworkConnected());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Flipping the shadow shows that isSupportsVibration follows the device's vibrator rather
        // than a fixed value.
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(UnitySystem.isSupportsVibration());
        shadowOf(vibrator).setHasVibrator(true);
        assertTrue(UnitySystem.isSupportsVibration());
        UnitySystem.vibrate(0, 300);
        // The vibration is checked only after the main looper runs.
        ShadowLooper.idleMainLooper();
        // A non-positive duration becomes 2 ms.
        assertEquals(2, shadowOf(vibrator).getMilliseconds());
    }
}
