package com.melteno.engage.growth.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.melteno.common.UserPrefs;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.unityappsflyer.IUnityAppsFlyer;
import com.melteno.unityappsflyer.UnityAppsFlyer;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.sta.BuyTop;
import com.zenbevio.melteno.sta.StaDefine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * GlobalApplication ran Growth.init at start, which registers its listeners for the life of the
 * process (UnitySta, Legacy: "call it once"), so one test walks the whole first day of an install:
 * stats and growth events.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthTest {
    private final List<String> sent = new ArrayList<>();

    private void showAd(DGAdType type, double ecpm, String currency) {
        DGAdMediationManager.INSTANCE.initAd(RuntimeEnvironment.getApplication(),
                new DGAdManager(DGAdMedian.GoogleAdManager, null, "inter-1", "video-1"), new DGAdSettings(ecpm, currency));
        ShadowLooper.idleMainLooper();
        DGAdMediationManager.INSTANCE.showAd(type, "level_end");
        ShadowLooper.idleMainLooper();
    }

    private static Object format(Object arg) {
        return arg instanceof Double ? String.format(Locale.US, "%.4f", arg) : arg;
    }

    private int count(String entry) {
        return Collections.frequency(sent, entry);
    }

    @Test
    public void firstDayOfAnInstallCountsStatsAndSendsGrowthEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject gameSettings = com.degoo.diguogameshow.AppConfig.getCache(app);
        gameSettings.put("dr_ad_revenue", 0.5).put("dr_iaa_revenue", 0.8).put("dr_iaa_revenue_on", false);
        UnityAppsFlyer.setImpl((IUnityAppsFlyer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IUnityAppsFlyer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("logEvent")) sent.add((String) args[0]);
                    else if (method.getName().startsWith("log")) {
                        // revenue calls: "<method> <first two arguments>", amounts to 4 places
                        sent.add(String.format(Locale.US, "%s %s %s", method.getName(), format(args[0]), format(args[1])));
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));

        // The open at start went out through the app's AppsFlyer, before the recorder above.
        int appOpen1 = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith("logEvent app_open1 ")) appOpen1++;
        }
        assertEquals(1, appOpen1);
        assertTrue(UnitySta.isFirstOpen());
        assertTrue(UnitySta.isFirstInstall());
        assertEquals(1, UnitySta.getAppOpenTimesDaily());
        assertEquals(0, UnitySta.getAppOpenDays());
        assertEquals(1, UnitySta.getAppTotalDays());

        // The app comes to the foreground: login day 1 and the daily open, once a day.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("login_day1", "daily_open"), sent);

        // A high-grade interstitial (eCPM 12): the ad revenue goes out at the 0.5 deduction rate,
        // no IAA revenue while dr_iaa_revenue_on is off; ad-count milestones are reached once.
        showAd(DGAdType.Interstitial, 12, "USD");
        assertEquals(1, count("logAdRevenue 0.0060 USD"));
        assertFalse(sent.toString().contains("iaa_revenue"));
        assertEquals(1, count("aga11aga1"));
        assertEquals(1, count("ha1"));
        assertEquals(1, count("day1a1"));

        // A middle-grade rewarded video with the switch on: IAA revenue at the 0.8 rate.
        gameSettings.put("dr_iaa_revenue_on", true);
        showAd(DGAdType.RewardedVideo, 5, "USD");
        assertEquals(1, count("logRevenueEvent iaa_revenue 0.0040"));
        assertEquals(1, count("aga11aga1"));
        assertEquals(1, count("day1a2"));

        assertEquals(1, UnitySta.getFsAdCount());
        assertEquals(1, UnitySta.getHighAdCount());
        assertEquals(2, UnitySta.getMiddleAdCount());
        assertEquals(2, UnitySta.getAllAdCount());
        assertEquals(0.017, UnitySta.getAdRevenue(), 1e-9);

        // A network that reports no currency: the revenue still goes out (AppsFlyer's IAA in USD).
        showAd(DGAdType.Interstitial, 4, null);
        assertEquals(1, count("logAdRevenue 0.0020 null"));
        assertEquals(1, count("logRevenueEvent iaa_revenue 0.0032"));

        // Revenue ranks (BuyTop) from the cached config, whose blocks are keyed by upper-case
        // country, with the country arriving in lower case: top 30 on day 1 is reached, and is
        // saved as sent, so neither the country answered again nor a restart (the cache read
        // again) sends it again.
        UserPrefs.setStringForKey(BuyTop.kRevenues_topList, "{\"US\":{\"day1\":{\"top30\":0.01}}}");
        StaDefine.setS3RequestSuccess(true);
        BuyTop.getInstance().init();
        UnitySta.setCountryCode("us");
        UnitySta.setCountryCode("us");
        BuyTop.getInstance().init();
        UnitySta.setCountryCode("us");
        assertEquals(1, count("asr11asr30"));

        // Wins reported by the game: game_win only on a new maximum.
        UnityGame.onGameLevelDidChange(3);
        UnityGame.onGameLevelDidChange(2);
        assertEquals(1, count("game_win3"));
        assertFalse(sent.contains("game_win2"));
    }
}
