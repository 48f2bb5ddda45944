/*
 * Drives DGFirebaseRemoteConfig through the RemoteConfig front. The app ID placed in manifest
 * metadata is expected to prefix each key, so getters for "coins" read the "card7_coins" server
 * value. Before a fetch the getters return their defaults. RemoteConfig.fetch answers its listener
 * only once the main looper is idled, and from then on the fetched values replace the defaults.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.zenbevio.melteno.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DGFirebaseRemoteConfigTest {

    @Test
    public void fetchReachesTheListenerAndGettersTurnFromDefaultToFetchedValue() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null));
        Bundle meta = new Bundle();
        meta.putString("MeltenoTrack_App_ID", "card7");
        // Robolectric's package info is mutable, so the metadata the code reads can be injected
        // directly before anything asks for it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // The unprefixed "coins" value of 9 shows the bare key is not used: after the fetch
        // getLong gives 250, not 9.
        FirebaseRemoteConfig.getInstance().setServerValues(Map.of("card7_coins", "250", "card7_sale", "yes", "coins", "9"));

        assertEquals(100, DGFirebaseRemoteConfig.getLong("coins", 100));
        assertFalse(DGFirebaseRemoteConfig.getBoolean("sale", false));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        RemoteConfig.fetch(activity, (success, updated) -> results.add(success + "/" + updated));
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper();

        // The listener is called once, with both success and updated true.
        assertEquals(List.of("true/true"), results);
        assertEquals(250, DGFirebaseRemoteConfig.getLong("coins", 100));
        assertTrue(DGFirebaseRemoteConfig.getBoolean("sale", false));
    }
}
