/*
 * Starts UnityPlayerActivity in Robolectric in every test and checks features of the running app
 * through logcat. Messages delivered to Unity are read under the UnityPlayer tag, and analytics
 * events under "ThinkingData". A test drives a feature and idles the main looper so posted answers
 * arrive. It then compares the Unity messages logged since the previous unity() call. The ta()
 * reads are cumulative, so they are checked with has for a substring rather than by position.
 */
package com.ixnotia.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.PaidStore;
import com.degoo.diguogameshow.MeltenoCloud;
import com.dralerix.melteno.template.UnityFB;
import com.facebook.login.LoginManager;
import com.melteno.billing.UnityIap;
import com.melteno.googlereview.MeltenoReviewManager;
import com.melteno.privacy.PrivacyManager;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.unityappsflyer.UnityAppsFlyer;
import com.raldefen.android.common.support.ADSupport;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.melteno.UnitySta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

/** Each job from the started app: the game's calls and the OS's answers, seen in what reaches Unity and TA. */
@RunWith(RobolectricTestRunner.class)
public class StartedAppTest {
    /**
     * Count of Unity log lines already handed out by unity(). JUnit makes a new instance for each
     * test, so it starts at 0.
     */
    private int seen;

    /**
     * Builds the activity through create, start and resume, then idles once so answers posted
     * during start-up have arrived before the test reads logs.
     */
    private UnityPlayerActivity start() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Each message Unity got since the last call, as "handler(payload)". */
    private List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) out.add(item.msg.replace("UnityMessenger.", ""));
        // For example, with seen at 5 and 8 entries now logged, entries at index 5 to 7 are
        // returned and seen becomes 8.
        List<String> fresh = new ArrayList<>(out.subList(seen, out.size()));
        seen = out.size();
        return fresh;
    }

    /**
     * Unlike unity(), returns every ThinkingData line logged so far, including ones from earlier
     * in the same test.
     */
    private static List<String> ta() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingData")) out.add(item.msg);
        return out;
    }

    /**
     * Substring match, since the logged lines carry JSON payloads whose full text the tests don't
     * pin down.
     */
    private static boolean has(List<String> lines, String part) {
        for (String line : lines) if (line.contains(part)) return true;
        return false;
    }

    /**
     * The fr-rFR qualifier gives the device a French locale. The test expects the country FR to
     * reach UnitySta, the privacy utils and the properties of later ThinkingData events.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void startTracksCreateShowsBannerContainerAndSpreadsTheCountry() {
        UnityPlayerActivity activity = start();
        assertTrue(has(ta(), "track app_create"));
        ViewGroup wrapper = (ViewGroup) activity.getContentView().getChildAt(0);
        assertEquals(View.GONE, wrapper.getChildAt(0).getVisibility()); // the banner container, hidden until shown
        // This first unity() call also consumes all start-up messages, so the network info is
        // looked for among them.
        assertTrue(has(unity(), "onNetworkInfo({\"ip\":"));
        assertEquals("FR", UnitySta.getCountryCode());
        assertEquals("FR", DGPrivacyUtils.getCountryCode());
        // Calling onLowMemory directly on the application produces an event whose properties can
        // be checked for the country.
        activity.getApplication().onLowMemory();
        assertTrue(ta().stream().anyMatch(l -> l.contains("track app_low_memory {") && l.contains("\"country_code\":\"FR\"")));
    }

    /**
     * A language with no region gives no country, and the event is still expected to go out.
     */
    @Test
    @Config(qualifiers = "fr")
    public void withNoCountryKnownEventsAreStillTracked() {
        start().getApplication().onLowMemory();
        assertTrue(has(ta(), "track app_low_memory {"));
    }

    @Test
    public void rewardedVideoDismissesWithAndWithoutRewardAndInterstitialInItsPlace() {
        UnityPlayerActivity activity = start();
        // Discards the start-up messages so only this test's dismissals are compared.
        unity();
        assertTrue(activity.isRewardVideoReady());
        activity.showRewardVideo("level_end");
        // a second show of the same video, no longer loaded, fails to display: it ends unrewarded
        ADSupport.getInstance().showRewardVideo("level_end");
        // The failed second show is reported before any idling. videoDismiss(1), the rewarded
        // close of the first show, only arrives once the looper runs.
        assertTrue(unity().contains("videoDismiss(0)"));
        idle();
        assertTrue(unity().contains("videoDismiss(1)"));
        // With this flag set, an interstitial shown for the reward is expected to close with
        // videoDismiss(2) instead of the rewarded-video code 1.
        activity.setWillShowRewardInterstitial(true);
        activity.showInterstitialAd("reward", "level_end");
        idle();
        List<String> got = unity();
        assertTrue(got.contains("videoDismiss(2)"));
        assertFalse(got.contains("videoDismiss(1)"));
    }

    @Test
    public void houseInterstitialFromTheShippedSettingsShowsAndClosesInUnity() {
        UnityPlayerActivity activity = start();
        unity();
        assertTrue(activity.hasMeltenoInterstitial());
        activity.showMeltenoInterstitial("pause_menu");
        // The show is reported synchronously, while the close needs the looper idled.
        assertTrue(unity().contains("interstitialDidShow(pause_menu)"));
        idle();
        assertTrue(unity().contains("interstitialDidClose()"));
    }

    @Test
    public void purchaseFailsOnTheUnpaidStoreAndSucceedsWhenPaid() throws Exception {
        // The public half is written into manifest metadata under the billing key name before
        // start(). The private half is later passed to PaidStore.pay, after which the same
        // purchase is expected to succeed.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.melteno.iab.key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        start();
        // Product details are queried and delivered first. The unity() call after idling then
        // drops those messages, so only purchase answers are compared.
        UnityIap.querySkuDetails();
        idle();
        unity();
        UnityIap.purchase("coins_100");
        idle();
        assertTrue(unity().contains("productPurchaseFailed(coins_100)"));
        PaidStore.pay(keys.getPrivate());
        UnityIap.purchase("coins_100");
        idle();
        assertTrue(has(unity(), "productPurchaseSucceeded({"));
        assertTrue(has(ta(), "track recharge_success {"));
        // Undoes pay so later tests in the same process start from the unpaid store.
        PaidStore.reset();
    }

    @Test
    public void remoteConfigAnswerReachesUnity() {
        UnityPlayerActivity activity = start();
        unity();
        // The answer is posted, so it only reaches Unity after the looper is idled.
        activity.requestRemoteConfig();
        idle();
        assertTrue(unity().contains("onFirebaseRemoteConfig(1)"));
    }

    @Test
    public void consentOkReachesUnity() {
        UnityPlayerActivity activity = start();
        unity();
        PrivacyManager.getInstance().showConsent(activity);
        // Clicking the consent dialog's positive button is the user's OK, expected in Unity as
        // result 1 once idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(unity().contains("onConsentDismissWithResult(1)"));
    }

    @Test
    public void appsFlyerConversionReachesUnityAsAttribution() {
        start();
        // No unity() call clears start-up messages first, so has searches everything since start
        // for the attribution change.
        UnityAppsFlyer.setCustomerUserId("player-7");
        idle();
        assertTrue(has(unity(), "onDataDidChange({\"key\":\"attribution\""));
    }

    @Test
    public void facebookLoginAnswerReachesUnity() {
        UnityPlayerActivity activity = start();
        unity();
        UnityFB.login("public_profile");
        idle();
        // login is expected to start an activity for a result with the login action. Its intent is
        // answered directly with RESULT_OK and an id extra.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("id", "fb-42"));
        idle();
        // The token the app keeps from that answer is read back through UnityFB.getToken and must
        // match what Unity received.
        assertTrue(unity().contains("onFBLogin(" + UnityFB.getToken() + ")"));
    }

    @Test
    public void onlyPermissionResultsForTheGamesCodeReachUnity() {
        UnityPlayerActivity activity = start();
        unity();
        String[] camera = {"android.permission.CAMERA"};
        // Request code 7 is not forwarded. 201119 is, with its results sent as a
        // permission-to-boolean map, so denied becomes false.
        activity.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(has(unity(), "onRequestPermissionsResult"));
        activity.onRequestPermissionsResult(201119, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(unity().contains("onRequestPermissionsResult({\"requestCode\":201119,\"permissions\":{\"android.permission.CAMERA\":false}})"));
    }

    @Test
    public void reviewLoadAndShowReachUnity() {
        start();
        unity();
        MeltenoReviewManager.INSTANCE.loadReview();
        idle();
        // loadReview's answer needs the looper, but showReview's answer is already logged when
        // unity() reads right after it.
        MeltenoReviewManager.INSTANCE.showReview();
        List<String> got = unity();
        assertTrue(got.contains("onGoogleReviewLoadResult()"));
        assertTrue(got.contains("onGoogleReviewShowResult(1)"));
    }

    @Test
    public void cloudAuthAnswerReachesUnity() {
        start();
        unity();
        MeltenoCloud.auth("acc-1");
        idle();
        // Expects code 0 with the account ID given to auth echoed back.
        assertTrue(unity().contains("onCloudAuth({\"code\":0,\"account_id\":\"acc-1\"})"));
    }

    @Test
    public void configurationChangeAndReportedTrimLevelsTrackTheirEvents() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        // Copies the current configuration and changes only uiMode to night mode, so the change
        // event is expected to mention night_yes.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        app.onConfigurationChanged(config);
        // TRIM_MEMORY_BACKGROUND is not tracked. TRIM_MEMORY_RUNNING_LOW is tracked, with its
        // constant value 10 reported as tension_level.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertFalse(has(ta(), "app_trim_memory"));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        List<String> ta = ta();
        assertTrue(has(ta, "track app_config_changed {") && has(ta, "night_yes"));
        assertTrue(has(ta, "track app_trim_memory {") && has(ta, "\"tension_level\":10"));
    }
}
