/*
 * Bridges game and ad-mediation callbacks into the ToolKit statistics core, and sends the events
 * ToolKit reports back out to the attribution and analytics SDKs. init configures, initializes and
 * starts ToolKit, then subscribes to UnityGame and DGAdMediationManager callbacks, which feed
 * event names, levels, ad revenue and full-screen ad views and clicks into the statistics core.
 * For each batch ToolKit reports, every named event is sampled by its report ratio and then sent
 * to Adjust, AppsFlyer, Firebase and Facebook according to its platform string, and may also be
 * logged as a test event. The batch is then relayed to listeners registered through
 * addEventListener. All state is static and shared: the initialized flag and a lazily loaded list
 * of test-log event names.
 */
package com.melteno.helper;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.degoo.diguogameshow.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.model.config.ToolKitConfig;
import com.melteno.common.model.event.EventListener;
import com.melteno.common.model.statistics.AdLevel;
import com.melteno.common.model.statistics.AdType;
import com.melteno.common.model.statistics.StatisticsData;
import com.melteno.common.util.UiUtil;
import com.melteno.common.util.Util;
import com.melteno.domain.sdk.ToolKit;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.unityappsflyer.UnityAppsFlyer;
import com.google.gson.Gson;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ToolKit 帮助类
 */
public class ToolKitHelper {

    private static String TAG = "ToolKitHelper";

    /**
     * Set once by init and never cleared, so later init calls return early. The game and ad
     * callbacks also check it before touching the statistics core.
     */
    private static Boolean sInitialized = false;
    /**
     * Null means the config has not been read yet. getLogEvents fills it on first use and keeps it
     * for the life of the process.
     */
    private static List<String> sLogEvents = null;

    /**
     * Each listener added here gets every onSuccess and onError from ToolKit, after the helper has
     * done its own forwarding.
     */
    private static final Event<EventListener> event = new Event<>();

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Repeated calls do nothing. The order matters: ToolKit is initialized before start and before
     * any listener that calls getStatisticsCore is registered, and the config check runs only in
     * debug builds.
     */
    public static void init(Application application, String configKey, long versionCode) {
        if (isInitialized()) {
            return;
        }
        // The flag is set before any setup step runs, so a second call returns early even if a
        // step below has thrown.
        sInitialized = true;

        boolean isDebug = AppContext.getInstance().isDebug();
        boolean isEnabledLog = AppContext.getInstance().isEnableLog();

        if (isEnabledLog) {
            Log.d(TAG, String.format("init: version=%s", "4.1.4.0"));
        }

        // The version is recorded both as a crash custom key and as a crash log line, so crash
        // reports show which helper version was running.
        AppContext.setExceptionCustomKey("ToolKitHelper_version", "4.1.4.0");
        AppContext.crashlyticsLog(String.format("%s init: version=%s", TAG, "4.1.4.0"));
                
        ToolKitConfig toolKitConfig = new ToolKitConfig(configKey, isEnabledLog, isDebug, versionCode);
        ToolKit.INSTANCE.init(application, toolKitConfig);

        start();

        addGameEventListener();
        addAdListener();

        if (isDebug) {
            debug_check();
        }
    }

    public static void addEventListener(EventListener listener) {
        event.addListener(listener);
    }

    public static void removeEventListener(EventListener listener) {
        event.removeListener(listener);
    }

    //  监听游戏事件
    private static void addGameEventListener() {
        // Each callback logs only when logging is enabled, and forwards to the statistics core
        // only after the initialized check.
        UnityGame.addListener(new UnityGame.Listener() {
            @Override
            public void onGameEvent(String eventName, String params) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, String.format("onGameEvent: eventId=%s,param=%s", eventName, params));
                }
                if (isInitialized()) {
                    // Only the event name reaches the statistics core; the params string is used
                    // for logging only.
                    ToolKit.INSTANCE.getStatisticsCore().onEvent(eventName);
                }
            }

            @Override
            public void onGameAccountDidChange(String accountId) {
            }

            @Override
            public void onGameLevelDidChange(int level) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, String.format("onGameLevelDidChange: level=%d", level));
                }
                if (isInitialized()) {
                    // The game level is stored as the victory count, while the user level below is
                    // stored as the player level.
                    ToolKit.INSTANCE.getStatisticsCore().setVictoryCount(level);
                }
            }

            @Override
            public void onUserLevelDidChange(int level) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, String.format("onUserLevelDidChange: level=%d", level));
                }
                if (isInitialized()) {
                    ToolKit.INSTANCE.getStatisticsCore().setPlayerLevel(level);
                }
            }

        });
    }

    private static void addAdListener() {
        // Revenue callbacks go to onAdRevenue. Of the manager callbacks, only onAdClicked does any
        // work; the rest are left empty.
        DGAdMediationManager.INSTANCE.addAdRevenueListener(ToolKitHelper::onAdRevenue);
        DGAdMediationManager.INSTANCE.addAdManagerListener(new DGAdManagerListener() {
            @Override
            public void onSdkInitStart(String variant) {

            }

            @Override
            public void onSdkInitComplete(String variant) {

            }

            @Override
            public void onAdStartLoad(DGAdType adType, String networkName) {

            }

            @Override
            public void onAdLoadFailed(String adNetworkName, String errorMessage) {

            }

            @Override
            public void onAdLoaded(DGAdInfo adInfo) {

            }

            @Override
            public void onAdDisplayFailed(DGAdInfo adInfo) {

            }

            @Override
            public void onAdDisplayed(DGAdInfo adInfo) {

            }

            @Override
            public void onAdHidden(DGAdInfo adInfo) {

            }

            @Override
            public void onAdClicked(DGAdInfo adInfo) {
                onAdDidClick(adInfo);
            }

            @Override
            public void onBidResponse(DGAdInfo adInfo) {

            }

            @Override
            public void onBidResponseFailure(DGAdInfo adInfo) {

            }

            @Override
            public void onUserRewarded(DGAdInfo adInfo, DGAdReward reward) {

            }

            @Override
            public void onRewardedVideoStarted(DGAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoCompleted(DGAdInfo adInfo) {

            }
        });

    }

    /**
     * start ToolKit service
     */
    private static void start() {
        // The callback receives each reported batch together with the statistics data that the
        // per-platform tracking and the test-log bundle use.
        ToolKit.INSTANCE.start(new EventListener() {
            /**
             * 上传成功后，会回调返回参数，需要上报事件的信息
             * @param data 上报服务器数据
             * @param statisticsData 上报第三方数据
             */
            @Override
            public void onSuccess(List<com.melteno.common.model.event.Event> data, StatisticsData statisticsData) {

                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "event size:" + data.size());
                    Log.d(TAG, "event list:" + data.toString());
                    Log.d(TAG, "event statisticsData:" + statisticsData.toString());
                }

                // The bundle is built once per batch, and only when the test-log list is
                // non-empty; a null bundle makes logTrack skip every event in the batch.
                Bundle logParams = getLogEvents().isEmpty() ? null : statisticsData.toBundle();

                for (int i = 0; i < data.size(); i++) {
                    com.melteno.common.model.event.Event event = data.get(i);
                    String eventName = event.getName();
                    if (TextUtils.isEmpty(eventName)) {
                        continue;
                    }
                    String platform = event.getPlatform();

                    // nextInt(100) draws from 0 to 99, and the event is sent when reportRatio is
                    // greater than the draw. A ratio of 30 sends on draws 0–29, about 30% of the
                    // time; 100 or more always sends; 0 or less never does.
                    int randomRate = new Random().nextInt(100); // 产生0-99的随机数
                    int currentRate = event.getReportRatio();

                    if (currentRate > randomRate) {
                        if (AppContext.getInstance().isEnableLog()) {
                            Log.d(TAG, "will send event:" + eventName + " randomRate:" + randomRate);
                        }

                        // 先上报 adjust.event
                        adjustDataTrack(statisticsData, event);

                        // 再上报 appsflyer.event
                        if (platform.contains("appsflyer") || event.getNeedReportState()) {
                            // AppsFlyer gets the event when its platform lists appsflyer, and also
                            // whenever the event needs a state report. Adjust is tried for every
                            // sampled event, and its token decides whether anything is sent.
                            appsFlyerTrack(event, statisticsData);
                        }

                        // 再上报 firebase.event
                        if (platform.contains("firebase")) {
                            // Firebase gets the bare event name with no parameter bundle.
                            firebaseTrack(eventName, null);
                        }

                        // 再上报 facebook.event
                        if (platform.contains("facebook")) {
                            facebookTrack(eventName);
                        }
                        //  记录测试日志事件
                        logTrack(logParams, eventName);
                    } else {
                        if (AppContext.getInstance().isEnableLog()) {
                            Log.d(TAG, "event:" + eventName + " not send cause the probability");
                        }
                    }
                }

                // Listeners get the whole batch, including events skipped for an empty name or by
                // sampling.
                ToolKitHelper.event.notifyListeners(listener -> listener.onSuccess(data, statisticsData));
            }

            @Override
            public void onError(Throwable error) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.i(TAG, "onError：" + error.toString());
                }

                // Only Exception subclasses are recorded to crash reporting; other Throwables
                // reach the listeners only.
                if (error instanceof Exception) {
                    AppContext.recordException((Exception) error);
                }

                //  notify error to listeners
                ToolKitHelper.event.notifyListeners(listener -> listener.onError(error));
            }
        });
    }

    /**
     * Does nothing before init. Every revenue value is added to the statistics core, but an ad
     * view is recorded only for full-screen ads whose type and grade both map.
     */
    public static void onAdRevenue(DGAdInfo adInfo) {
        if (!isInitialized()) {
            return;
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("onAdRevenue: network=%s type=%s revenue=%f",
                    adInfo.getNetworkName(),
                    adInfo.getAdType(),
                    adInfo.getRevenue()));
        }

        ToolKit.INSTANCE.getStatisticsCore().updateRevenue(adInfo.getRevenue());

        // If either mapping returns null, an error is logged when logging is enabled and no view
        // is recorded.
        if (adInfo.getAdType().isFullScreenAd()) {
            AdType adType = getAdType(adInfo.getAdType());
            AdLevel adLevel = getAdLevel(adInfo.getAdGrade());
            if (adType != null && adLevel != null) {
                ToolKit.INSTANCE.getStatisticsCore().recordAdViewed(adType, adLevel);
            } else {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.e(TAG, String.format("not support ad type(%s) or level (%s)",
                            adInfo.getAdType(),
                            adInfo.getAdGrade()));
                }
            }
        }
    }

    /**
     * Called from onAdClicked. It uses the same mapping as onAdRevenue but records a click and
     * leaves revenue unchanged.
     */
    public static void onAdDidClick(DGAdInfo adInfo) {
        if (!isInitialized()) {
            return;
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("onAdDidClick: network=%s type=%s revenue=%f",
                    adInfo.getNetworkName(),
                    adInfo.getAdType(),
                    adInfo.getRevenue()));
        }

        if (adInfo.getAdType().isFullScreenAd()) {
            AdType adType = getAdType(adInfo.getAdType());
            AdLevel adLevel = getAdLevel(adInfo.getAdGrade());
            if (adType != null && adLevel != null) {
                ToolKit.INSTANCE.getStatisticsCore().recordAdClicked(adType, adLevel);
            } else {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.e(TAG, String.format("not support ad type(%s) or level (%s)",
                            adInfo.getAdType(),
                            adInfo.getAdGrade()));
                }
            }
        }
    }

    /**
     * Any other ad type, or null, gives null, which callers treat as unsupported.
     */
    private static AdType getAdType(DGAdType adType) {
        if (DGAdType.Banner == adType) {
            return AdType.BANNER;
        } else if (DGAdType.Interstitial == adType) {
            return AdType.INTERSTITIAL;
        } else if (DGAdType.RewardedVideo == adType) {
            return AdType.REWARDED;
        }
        return null;
    }

    /**
     * Middle maps to MEDIUM. Any other grade, or null, gives null.
     */
    private static AdLevel getAdLevel(DGAdGrade adGrade) {
        if (DGAdGrade.High == adGrade) {
            return AdLevel.HIGH;
        } else if (DGAdGrade.Middle == adGrade) {
            return AdLevel.MEDIUM;
        } else if (DGAdGrade.Low == adGrade) {
            return AdLevel.LOW;

        }
        return null;
    }


    /**
     * 需要记录测试日志的埋点事件列表
     */
    private static List<String> getLogEvents() {
        // The setting is read once, so later changes are ignored. "a,b" becomes ["a","b"]. Split
        // does not trim spaces, so "a, b" yields " b", which matches no event name. An empty or
        // missing setting leaves an empty list.
        if (sLogEvents == null) {
            String eventString = AppConfig.getGameFunctionSetting(AppContext.getContext(), "test_log_event", "");
            if (!TextUtils.isEmpty(eventString)) {
                sLogEvents = Arrays.asList(eventString.split(","));
            }
            if (sLogEvents == null) {
                sLogEvents = new ArrayList<>();
            }
        }

        return sLogEvents;
    }

    private static void logTrack(Bundle params, String eventName) {
        // Both must hold: the batch had a bundle, meaning the list was non-empty, and this event
        // name is in the list.
        if (params == null || !getLogEvents().contains(eventName)) {
            return;
        }

        // An event "x" is logged to Firebase as "test_log_x", carrying the batch's statistics
        // bundle.
        String logEventName = "test_log_" + eventName;

        UnityFirebase.logEvent(logEventName, params);

        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "send events log: eventName:" + logEventName + " eventParams:" + params.toString());
        }

    }

    /**
     * facebook 上报
     */

    private static void facebookTrack(String eventName) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "send events to facebook:" + eventName);
        }
        // Facebook gets the event name with no parameters.
        UnityFB.logEvent(eventName, null);
    }

    private static void firebaseTrack(String eventName, Bundle bundle) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "send events to firebase:" + eventName);
        }
        UnityFirebase.logEvent(eventName, bundle);
    }

    /**
     * 接入 adjust 事件上报（优先从Metadata获取，如果Metadata中没有，就使用Event中的token）
     */

    private static void adjustDataTrack(StatisticsData statisticsData, com.melteno.common.model.event.Event event) {
        try {
            // The token carried by the event is used unless the metadata lookup below finds one.
            String token = event.getAdjust();
            // A manifest metadata token under "com.melteno.adjust.event." plus the event name takes
            // priority over the token carried by the event. For example, event "pz_stats" is
            // looked up under "com.melteno.adjust.event.pz_stats", the same key debug_check reads.
            String newToken = Util.getMetaData("com.melteno.adjust.event." + event.getName());

            if (!TextUtils.isEmpty(newToken)) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "send events to adjust with the token:" + newToken);
                }
                token = newToken;
            }

            // If neither the metadata nor the event supplies a token, nothing is sent to Adjust.
            if (!TextUtils.isEmpty(token)) {

                if (AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "send events to adjust with the token:" + token);
                }

                //  判断是否需要上报state字典
                if (event.getNeedReportState()) {
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.d(TAG, "this is a event need report state:" + token);
                    }
                    HashMap<String, Integer> dict = statisticsData.getStateDict();
                    String jsonStrDict = new Gson().toJson(dict);

                    if (AppContext.getInstance().isEnableLog()) {
                        Log.d(TAG, "key: pz_stats_dict state dict:" + jsonStrDict);
                    }

                    // The state dictionary is added as a session callback parameter just for this
                    // one tracking call and removed right after it. This keeps it from being
                    // attached to later Adjust events.
                    UnityAdjust.addSessionCallbackParameter("pz_stats_dict", jsonStrDict);
                    UnityAdjust.adjustTrackEvent(token);
                    UnityAdjust.removeSessionCallbackParameter("pz_stats_dict");
                } else {
                    UnityAdjust.adjustTrackEvent(token);
                }
            }
        } catch (Exception exception) {
            // Any exception during Adjust tracking is printed and swallowed, so the loop still
            // goes on to the other platforms and to later events.
            exception.printStackTrace();
        }
    }

    /**
     * 接入 appsflyer 事件上报
     */

    private static void appsFlyerTrack(com.melteno.common.model.event.Event event, StatisticsData statisticsData) {
        if (event == null) {
            return;
        }
        JSONObject jsonObject = null;
        // The state dictionary is turned into a JSON string and stored as a string value. For
        // example, {"a":1} becomes {"pz_stats_dict":"{\"a\":1}"}.
        if (event.getNeedReportState()) {
            HashMap<String, Integer> dict = statisticsData.getStateDict();

            try {
                jsonObject = new JSONObject().put("pz_stats_dict", new JSONObject(dict).toString());
            } catch (JSONException e) {
                Log.d(TAG, "pz_stats_dict JSON 构造失败");
            }
        }
        // Null is passed when the event needs no state or the JSON could not be built.
        UnityAppsFlyer.logEvent(event.getName(), jsonObject != null ? jsonObject.toString() : null);
    }

    /**
     * Runs only in debug builds. It logs an error and shows a toast when the Adjust token metadata
     * for pz_stats is missing; init still completes either way.
     */
    private static void debug_check() {
        Log.d(TAG, "开始检查配置...");

        String pz_stats_adjust_token = Util.getMetaData("com.melteno.adjust.event.pz_stats");
        if (TextUtils.isEmpty(pz_stats_adjust_token)) {
            Log.e(TAG, "未配置 pz_stats adjust事件token");
            UiUtil.toast("未配置 pz_stats adjust事件token");
        }

        Log.d(TAG, "配置检查完成!");
    }
}
