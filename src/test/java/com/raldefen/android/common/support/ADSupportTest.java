/*
 * Drives the ADSupport facade under Robolectric and checks the ad callbacks it reports. Each test
 * starts from a new activity, a 640 by 100 banner container and a proxy listener that logs each
 * callback as "method:adType" into events. It also calls initAd with one unit id per format and
 * settings of 5.0 "USD". Loading and showing finish on the main looper, so a test idles it before
 * relying on a loaded ad and again after each show. Tests that skip the first idle check what
 * happens when nothing has loaded yet.
 */
package com.raldefen.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADSupportTest {
    /**
     * Callback log in arrival order; tests compare it exactly or search it with contains, so
     * entries must keep the "method:adType" form.
     */
    private final List<String> events = new ArrayList<>();
    private final ADSupport ads = ADSupport.getInstance();
    private Activity activity;
    private RelativeLayout bannerLayout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bannerLayout = new RelativeLayout(activity);
        bannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(640, 100));
        ads.setContext(activity);
        ads.setBannerContentLayout(bannerLayout);
        // Records "callback:adType" for each ad callback.
        ads.setAdListener((DGAdManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DGAdManagerListener.class}, (proxy, method, args) -> {
                    // The handler returns null for every other method, and null cannot be unboxed
                    // to the boolean of equals or the int of hashCode. Both are therefore answered
                    // by identity here, since comparing or hashing the listener would otherwise
                    // throw.
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    // Only callbacks whose first argument is a DGAdInfo are recorded; args is null
                    // for methods without parameters, hence the null check before indexing.
                    if (args != null && args[0] instanceof DGAdInfo) {
                        events.add(method.getName() + ":" + ((DGAdInfo) args[0]).getAdType());
                    }
                    return null;
                }));
        // The revenue test later expects the shown interstitial to carry unit id "inter-1" and a
        // revenue of 0.005 under these 5.0 "USD" settings.
        ads.initAd(activity, new DGAdManager(DGAdMedian.GoogleAdManager, "banner-1", "inter-1", "video-1"),
                new DGAdSettings(5.0, "USD"));
    }

    @After
    public void tearDown() {
        ads.setAdListener(null);
    }

    @Test
    public void rewardedVideoShownAfterInitReachesListenerAsDisplayedRewardedHidden() {
        // Lets the loads that initAd started finish, so the rewarded video is ready before the
        // show.
        ShadowLooper.idleMainLooper();
        assertTrue(ads.isRewardVideoReady());
        // Drops the load callbacks from setUp so only the show sequence is compared.
        events.clear();

        ads.showRewardVideo("level_end");
        ShadowLooper.idleMainLooper();

        // The trailing onAdLoaded means a new rewarded video is expected to load right after the
        // shown one is hidden.
        assertEquals(Arrays.asList("onAdDisplayed:RewardedVideo", "onRewardedVideoStarted:RewardedVideo",
                "onRewardedVideoCompleted:RewardedVideo", "onUserRewarded:RewardedVideo", "onAdHidden:RewardedVideo",
                "onAdLoaded:RewardedVideo"), events);
    }

    @Test
    public void rewardedVideoShowWithNothingLoadedFailsWithoutReward() {
        // No looper idle after setUp, so nothing has loaded; the failure is expected at once and
        // with no onUserRewarded.
        ads.showRewardVideo("level_end");

        assertEquals(Arrays.asList("onAdDisplayFailed:RewardedVideo"), events);
    }

    @Test
    public void bannerIsTakenDownAndStaysOffAfterDisable() {
        ShadowLooper.idleMainLooper();
        ads.showBanner("home", true);
        assertEquals(View.VISIBLE, bannerLayout.getVisibility());
        assertEquals(1, bannerLayout.getChildCount());
        assertTrue(events.contains("onAdDisplayed:Banner"));

        // The banner view is expected to be gone immediately, before any looper idle.
        DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        assertEquals(0, bannerLayout.getChildCount());
        events.clear();
        ads.hideBanner();
        // Even after hide, show and an idle, a disabled banner must stay out of the container and
        // report no display.
        ads.showBanner("home", false);
        ShadowLooper.idleMainLooper();

        assertEquals(0, bannerLayout.getChildCount());
        assertFalse(events.contains("onAdDisplayed:Banner"));
    }

    @Test
    public void interstitialThatIsNotReadyIsNotShown() {
        assertFalse(ads.isGameInterstitialAdReady("pause"));

        ads.showInterstitialAd("pause", "menu");
        ShadowLooper.idleMainLooper();

        // Unlike the rewarded case, an interstitial that is not loaded is expected to report
        // nothing, neither a display nor a display failure.
        assertFalse(events.contains("onAdDisplayed:Interstitial"));
        assertFalse(events.contains("onAdDisplayFailed:Interstitial"));
    }

    @Test
    public void revenueOfShownAdReachesRevenueListeners() {
        List<DGAdInfo> paid = new ArrayList<>();
        DGAdMediationManager.INSTANCE.addAdRevenueListener(paid::add);
        ShadowLooper.idleMainLooper();

        ads.showInterstitialAd("pause", "menu");
        ShadowLooper.idleMainLooper();

        // One shown interstitial must give exactly one paid event; its revenue is a double, hence
        // the 1e-9 tolerance.
        assertEquals(1, paid.size());
        assertEquals(DGAdType.Interstitial, paid.get(0).getAdType());
        assertEquals("inter-1", paid.get(0).getUnitId());
        assertEquals(0.005, paid.get(0).getRevenue(), 1e-9);
    }

    @Test
    public void adWithPlatformsShowsOnlyForListedPlatformAndThenWaitsTheInterval() {
        ShadowLooper.idleMainLooper();

        ads.showAdWithPlatforms("bonus", "4", 0); // GoogleAdManager only; the loaded ad is Admob
        ShadowLooper.idleMainLooper();
        assertFalse(events.contains("onAdDisplayed:Interstitial"));

        ads.showAdWithPlatforms("bonus", "5", 0); // Admob or GoogleAdManager
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("onAdDisplayed:Interstitial"));
        // Right after a show, the same placement is not ready again when asked with an interval of
        // 60.
        assertFalse(ads.isAdWithPlatformsReady("bonus", 60));
    }
}
