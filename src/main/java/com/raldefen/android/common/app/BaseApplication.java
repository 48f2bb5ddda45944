/*
 * Configures the app's analytics, crash reporting, push, ads, billing and game-event tracking when
 * the main process starts. onCreate first builds the common AppContext, whose exception handler
 * sends logs and errors to Crashlytics through UnityFirebase. It then starts Firebase, event
 * tracking, the subclass's attribution hook, Facebook and ThinkingData (TA). Last, it registers
 * listeners that turn ad, purchase and level callbacks into TA, Firebase and DGEventTracking
 * events. The static fields sPurchasingSku and sPurchasingTransactionId tie a purchase start to
 * its later finish or fail callback.
 */
package com.raldefen.android.common.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralerix.melteno.template.MyFirebaseMessagingService;
import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoSta;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.firebase.FirebaseImpl;
import com.melteno.analytics.firebase.FirebaseListener;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.analytics.thinkingdata.ThinkingData;
import com.melteno.analytics.thinkingdata.ThinkingDataConfig;
import com.melteno.analytics.thinkingdata.ThinkingDataImpl;
import com.melteno.analytics.thinkingdata.ThinkingDataListener;
import com.melteno.analytics.thinkingdata.ThinkingDataLoginHandler;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIap;
import com.melteno.billing.UnityIapCallback;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.Security;
import com.melteno.common.UserPrefs;
import com.melteno.common.handler.ExceptionHandler;
import com.melteno.common.util.AppUtil;
import com.melteno.common.util.DeviceUtil;
import com.melteno.common.util.StringUtil;
import com.melteno.common.util.Util;
import com.melteno.eventtracking.EventTrackingListener;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.sdk.TA;
import com.melteno.sdk.facebook.Impl;
import com.melteno.unityappsflyer.UnityAppsFlyer;
import com.melteno.unityeventtracking.DGEventTracking;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbevio.melteno.ABTest;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement initAttributionSdk, and they set the launch values through setData
 * before onCreate reaches initCommonSdk.
 */
abstract public class BaseApplication extends Application {
    /**
     * Manifest meta-data keys read through Util.getMetaData; initDefaultTA uses the app id, server
     * url and bundle id keys to build the ThinkingData config.
     */
    public static final String THINKING_DATA_APP_ID = "com.melteno.thinkingdata.appid";
    public static final String THINKING_DATA_SERVER_URL = "com.melteno.thinkingdata.url";
    public static final String THINKING_DATA_SERVER_PLATFORM = "com.melteno.thinkingdata.platform";
    public static final String THINKING_BUNDLE_ID = "com.melteno.thinkingdata.bundleid";

    /**
     * initCommonSdk reads gameActivityName and isDebug, so they stay null and false unless setData
     * has been called first.
     */
    protected String gameActivityName;
    protected boolean isDebug;
    protected String versionName;
    protected int versionCode;

    /**
     * Must run before onCreate reaches initCommonSdk. The values are copied into the common
     * AppConfig there, so a later call changes these fields but not the config already built.
     */
    protected void setData(String gameActivityName, boolean isDebug, String versionName, int versionCode) {
        this.gameActivityName = gameActivityName;
        this.isDebug = isDebug;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    /**
     * Startup order matters: later steps call AppContext.getInstance() and UnityFirebase, so the
     * common SDK and Firebase are set up before anything that logs or tracks.
     */
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs once in every process of the app. A process whose name differs
        // from the package name returns here without starting any SDK. An empty or unknown name is
        // treated as the main process.
        String processName = AppUtil.getProcessName(this);
        if (!TextUtils.isEmpty(processName) && !getApplicationInfo().packageName.equals(processName)) {
            AppContext.crashlyticsLog("Application onCreate skip: %s", processName);
            return;
        }

        // Comes first because AppContext.getInstance() is used for the log and debug flags by
        // every init step below.
        initCommonSdk();

        // Installs the UnityFirebase impl before initEventTracking, whose onTrack forwards events
        // to UnityFirebase.logEvent.
        initFirebase();

        AppContext.crashlyticsLog("Application onCreate: %s", processName);
        DGLog.i("game-base", "GameBase version : 1.6.2.5-migration-appsflyer-event-tracking");

        // Event tracking is on by default; it is skipped only when the game function setting is
        // explicitly false.
        if (AppConfig.getGameFunctionSetting(this, "event_tracking_is_enable", true)) {
            initEventTracking();
        } else {
            DGLog.i("game-base", "event_tracking_is_enable is false");
        }

        // Attribution init is handed to DGEventTracking.trackSdk under the label "attribution"
        // instead of being called directly. Facebook and TA use the same wrapper below.
        DGEventTracking.shared().trackSdk("attribution", this::initAttributionSdk);

        collectSdkVersions();

        // Even with a zero delay, refreshData is queued as a later message on the AppContext
        // handler instead of running inline.
        AppContext.getInstance().getHandler().postDelayed(this::refreshData, 0);

        // Crashlytics custom keys are collected through AppContext.async, so device and signature
        // lookups are not done on this call path.
        AppContext.async(this::collectCrashlyticsCustomData);

        // Throwable is caught, not just Exception, so errors such as a missing native library are
        // recorded and startup carries on.
        try {
            MeltenoGameShow.setContext(this);
        } catch (Throwable e) {
            AppContext.recordException(e);
        }

        initABTest();

        DGEventTracking.shared().trackSdk("facebook", this::initFacebook);
        DGEventTracking.shared().trackSdk("ta", this::initDefaultTA);

        // These listeners forward to TA, DGEventTracking and UnityFirebase, which are configured
        // by the steps above.
        addAdListener();
        addBillingListener();
        addGameListener();
        addGameListenerEx();
    }

    /**
     * Each AB-test assignment is reported twice to Firebase. For example, id "exp_a" with name "b"
     * logs event "exp_a" with value "b" and sets user property exp_a = "b".
     */
    private void initABTest() {
        ABTest.addListener((id, name) -> {
            Bundle bundle = new Bundle();
            bundle.putString("value", name);

            UnityFirebase.logEvent(id, bundle);
            UnityFirebase.setUserProperty(id, name);
        });
    }

    /**
     * Installs the Facebook Impl into the UnityFB singleton; nothing else is configured here.
     */
    private void initFacebook() {
        AppContext.crashlyticsLog("initFacebook...");

        // init UnityFB
        UnityFB.getInstance().setImpl(new Impl());
    }

    /**
     * Init common lib - AppContext.
     */
    private void initCommonSdk() {
        // isDebug is passed for both boolean arguments. gameActivityName is whatever setData
        // stored, or null if it was not called.
        com.melteno.common.AppConfig appConfig = new com.melteno.common.AppConfig(this, isDebug, isDebug, gameActivityName);
        // Routes the common library's logs, exceptions and custom keys to Crashlytics through
        // UnityFirebase. Each also goes to DGLog when AppContext logging is enabled.
        appConfig.setExceptionHandler(new ExceptionHandler() {
            @Override
            public void log(String message) {
                UnityFirebase.crashlyticsLog(message);

                if (AppContext.getInstance().isEnableLog()) {
                    DGLog.i("game-base", StringUtil.format("Crashlytics log: %s", message));
                }
            }

            @Override
            public void onException(Throwable throwable) {
                UnityFirebase.recordException(throwable);

                if (AppContext.getInstance().isEnableLog()) {
                    DGLog.e("game-base", StringUtil.format("exception: %s", throwable.getMessage()));
                }
            }

            @Override
            public void setExceptionCustomKey(String key, String value) {
                UnityFirebase.setCrashlyticsCustomKey(key, value);

                if (AppContext.getInstance().isEnableLog()) {
                    DGLog.d("game-base", StringUtil.format("setExceptionCustomKey %s %s", key, value));
                }
            }

            @Override
            public void setExceptionCustomKeys(Map<String, String> customKeys) {
                UnityFirebase.setCrashlyticsCustomKeys(customKeys);

                if (AppContext.getInstance().isEnableLog()) {
                    DGLog.d("game-base", StringUtil.format("setExceptionCustomKeys %s", customKeys));
                }
            }
        });

        // Hands the config to the AppContext singleton. All later AppContext.getInstance() calls
        // in this class read flags from it.
        AppContext.getInstance().onCreate(appConfig);
    }

    private void initFirebase() {
        AppContext.crashlyticsLog("initFirebase...");

        // Push callbacks: new tokens go to MeltenoSta, and incoming notifications are shown
        // locally.
        MyFirebaseMessagingService.addListener(new MyFirebaseMessagingService.Listener() {
            @Override
            public void onNewToken(Context context, String token) {
                AppContext.crashlyticsLog("MyFirebaseMessagingService onNewToken");

                try {
                    // The push token is uploaded only once MeltenoGameShow is initialised. A missing
                    // native library is ignored, so token refresh never crashes.
                    if (MeltenoGameShow.isInited()) {
                        MeltenoSta.uploadRemotePushToken(token);
                    }
                } catch (UnsatisfiedLinkError e) {
                    // ignore
                }
            }

            @Override
            public void onMessageReceived(Context context, RemoteMessage remoteMessage) {
                AppContext.crashlyticsLog("MyFirebaseMessagingService onMessageReceived");

                // Only messages with a notification payload are shown. Data-only messages produce
                // nothing here; the title and body come from the notification part.
                if (remoteMessage.getNotification() != null) {
                    SHNotification.showNotificationRemote(context,
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getNotification().getTitle(),
                            0);
                }
            }
        });


        // set FirebaseListener callback
        AnalyticsFirebase.getInstance().setListener(new FirebaseListener() {
            @Override
            public void onGetTokenDidComplete(String token) {
                // One token goes to three consumers: Adjust push, the AppsFlyer uninstall token
                // and MeltenoGameShow. A link error from the last one is recorded rather than
                // thrown.
                UnityAdjust.setPushToken(AppContext.getContext(), token);
                UnityAppsFlyer.updateUninstallToken(token);

                try {
                    MeltenoGameShow.pending("token", token);
                } catch (UnsatisfiedLinkError e) {
                    AppContext.recordException(e);
                }
            }

            // Runs before each Firebase analytics event. A null properties object is replaced with
            // an empty one, and "revenue" is added from UnitySta.getAdRevenue() unless the caller
            // set it. For example, {"level":3} becomes {"level":3,"revenue":<ad revenue>}, while
            // an existing revenue value is kept.
            @Override
            public JSONObject onWillTrackEvent(String event, JSONObject properties) {
                // some properties for all events if needed

                if (properties == null) {
                    properties = new JSONObject();
                }

                if (!properties.has("revenue")) {
                    try {
                        // A JSONException here is only logged, so the event is still sent without
                        // revenue.
                        properties.put("revenue", UnitySta.getAdRevenue());
                    } catch (JSONException e) {
                        DGLog.e("AnalyticsFirebase", " revenue track fail: " + e);
                    }
                }

                return properties;
            }
        });
        // Logging is set before init so that init itself follows the AppContext log flag.
        AnalyticsFirebase.getInstance().setLog(AppContext.getInstance().isEnableLog());
        AnalyticsFirebase.getInstance().init();

        // set UnityFirebase Impl
        UnityFirebase.setImpl(new FirebaseImpl());
    }

    /**
     * Init event tracking sdk.
     */
    private void initEventTracking() {
        AppContext.crashlyticsLog("initEventTracking...");

        // set EventTrackingListener
        EventTrackingListener listener = new EventTrackingListener() {
            @Override
            public void onClearSuperProperty() {
                DGLog.w("game-base", "not support: onClearSuperProperty");
            }

            @Override
            public String platformName() {
                return "firebase";
            }

            // Properties are converted to a Bundle. If the conversion fails, the event is still
            // logged without parameters rather than dropped.
            @Override
            public void onTrack(String event, JSONObject properties) {
                if (properties == null) {
                    UnityFirebase.logEvent(event, null);
                } else {
                    try {
                        UnityFirebase.logEvent(event, Util.jsonToBundle(properties));
                    } catch (JSONException e) {
                        UnityFirebase.logEvent(event, null);
                    }
                }
            }

            @Override
            public void onSetSuperProperty(JSONObject superProperties) {
                UnityFirebase.setSuperProperty(superProperties);
            }

            @Override
            public void onUnsetSuperProperty(String[] propertyNames) {
                DGLog.w("game-base", "not support: onUnsetSuperProperty");
            }
        };

        // The configured rate is a float that is truncated toward zero: 37.9 becomes 37, and the
        // default 100.0 becomes 100. Values outside 0 to 100 are passed on unchanged.
        float rate = AppConfig.getGameFunctionSetting(this, "event_tracking_rate", 100.0f);
        int percent = (int) rate;
        DGEventTracking.shared().init(this, true, percent, listener.platformName(), listener);
    }

    /**
     * Init thinking data sdk with default token.
     */
    private void initDefaultTA() {
        // Builds the default ThinkingData instance from manifest meta-data plus daily open count,
        // country code and sampling rate. It then installs the TA impl, which every TA.* call in
        // this class goes through.
        AppContext.crashlyticsLog("initDefaultTA ...");

        ThinkingDataConfig thinkingDataConfig = new ThinkingDataConfig();
        thinkingDataConfig
                .setAppId(Util.getMetaData(THINKING_DATA_APP_ID))
                .setServerUrl(Util.getMetaData(THINKING_DATA_SERVER_URL))
                .setBundleId(Util.getMetaData(THINKING_BUNDLE_ID))
                .setAppOpenTime(UnitySta.getAppOpenTimesDaily())
                .setCountryCode(UnitySta.getCountryCode())
                .setRate(AppConfig.getTARate(AppContext.getContext()));

        // Log and debug flags are set on the shared DEFAULT instance before init so they apply
        // from the first event.
        ThinkingData.sharedInstance(TALabel.DEFAULT).setLog(AppContext.getInstance().isEnableLog());
        ThinkingData.sharedInstance(TALabel.DEFAULT).setDebug(AppContext.getInstance().isDebug());

        ThinkingData.sharedInstance(TALabel.DEFAULT).init(thinkingDataConfig, new ThinkingDataListener() {
            @Override
            public boolean isOn() {
                // Precedence is the MeltenoGameShow switch once it is initialised, then the
                // per-country config, then on by default when no country code is known yet.
                if (MeltenoGameShow.isInited()) {
                    return MeltenoSta.isTAOn();
                }

                String countryCode = UnitySta.getCountryCode();
                if (!TextUtils.isEmpty(countryCode)) {
                    return AppConfig.isTAOn(AppContext.getContext(), countryCode);
                }

                return true;
            }

            // Only ensures TA never receives null properties; no common fields are added here.
            @Override
            public JSONObject onWillTrackEvent(String event, JSONObject properties) {
                // some properties for all events if needed

                if (properties == null) {
                    properties = new JSONObject();
                }

                return properties;
            }

            // Gives a 1-based activation day: 0 recorded open days reports day 1, and 4 reports
            // day 5.
            @Override
            public int getUserActivateDay() {
                return UnitySta.getAppOpenDays() + 1;
            }
        });

        // Mirrors the TA account id into an Adjust session callback parameter on login and removes
        // it on logout, so Adjust sessions carry the current TA account.
        ThinkingData.sharedInstance(TALabel.DEFAULT).addLoginEvent(new ThinkingDataLoginHandler() {
            @Override
            public void onLoggedIn(String uniqueId) {
                // set ta uid to Adjust
                UnityAdjust.addSessionCallbackParameter("ta_account_id", uniqueId);
            }

            @Override
            public void onLoggedOut() {
                UnityAdjust.removeSessionCallbackParameter("ta_account_id");
            }
        });

        // set UnityThinkingData Impl
        TA.setImpl(new ThinkingDataImpl());

        // Turns on TA's revenue tracking.
        TA.enableTrackRevenue(true);
    }

    /**
     * Add UnityGame listener.
     */
    private void addGameListener() {
        // set UnityGame callback
        UnityGame.addListener(new UnityGame.Listener() {
            // Updates the Firebase super property user_level. A JSONException is logged under both
            // analytics tags and the property is left unchanged.
            @Override
            public void onUserLevelDidChange(int userLevel) {
                AppContext.crashlyticsLog("onUserLevelDidChange %d", userLevel);

                JSONObject properties = new JSONObject();
                try {
                    properties.put("user_level", userLevel);
                    UnityFirebase.setSuperProperty(properties);
                } catch (JSONException e) {
                    DGLog.e("AnalyticsThinkingData", " first party onUserLevelDidChange Fail: " + e);
                    DGLog.e("AnalyticsFirebase", " first party onUserLevelDidChange Fail: " + e);
                }
            }

            @Override
            public void onGameLevelDidChange(int gameLevel) {
                // Same pattern as user level, but writes the current game level into the Firebase
                // super property cur_level.
                AppContext.crashlyticsLog("onGameLevelDidChange %d", gameLevel);

                JSONObject properties = new JSONObject();
                try {
                    properties.put("cur_level", gameLevel);
                    UnityFirebase.setSuperProperty(properties);
                } catch (JSONException e) {
                    DGLog.e("AnalyticsThinkingData", " first party onGameLevelDidChange Fail: " + e);
                    DGLog.e("AnalyticsFirebase", " first party onGameLevelDidChange Fail: " + e);
                }
            }

            @Override
            public void onGameEvent(String event, String params) {
                // Game events are only written to the Crashlytics log; nothing is tracked.
                AppContext.crashlyticsLog("onGameEvent %s", event);
            }

            @Override
            public void onGameAccountDidChange(String accountId) {

            }
        });
    }

    /**
     * Add UnityGame listener.
     */
    private void addGameListenerEx() {
        // set UnityGame callback
        UnityGame.addListener(new UnityGame.ListenerEx() {
            // Each level callback wraps the level as {"level": n} and sends it to the matching
            // DGEventTracking method: start, completed, failed or quit. A JSONException is only
            // logged.
            @Override
            public void onLevelStart(int level) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("level", level);
                    DGEventTracking.shared().trackGameLevelStarted(properties);
                } catch (JSONException e) {
                    DGLog.e("game-base", StringUtil.format("onLevelStart: %s", e));
                }
            }

            @Override
            public void onLevelComplete(int level) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("level", level);
                    DGEventTracking.shared().trackGameLevelCompleted(properties);
                } catch (JSONException e) {
                    DGLog.e("game-base", StringUtil.format("onLevelComplete: %s", e));
                }
            }

            @Override
            public void onLevelFail(int level) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("level", level);
                    DGEventTracking.shared().trackGameLevelFailed(properties);
                } catch (JSONException e) {
                    DGLog.e("game-base", StringUtil.format("onLevelFail: %s", e));
                }
            }

            @Override
            public void onLevelExit(int level) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("level", level);
                    DGEventTracking.shared().trackGameLevelQuit(properties);
                } catch (JSONException e) {
                    DGLog.e("game-base", StringUtil.format("onLevelExit: %s", e));
                }
            }
        });
    }

    /**
     * Called from onCreate through DGEventTracking.trackSdk("attribution").
     * collectCrashlyticsCustomData later asks UnityAdjust, then UnityAppsFlyer, for an impl, so
     * whichever SDK this sets up determines the attr_network key.
     */
    protected abstract void initAttributionSdk();

    /**
     * Add ad callback listener for ad tracking.
     */
    private void addAdListener() {
        // Turns mediation callbacks into TA ad events on the DEFAULT label. Load, fail, bid and
        // rewarded-video progress callbacks are left empty.
        DGAdMediationManager.INSTANCE.addAdManagerListener(new DGAdManagerListener() {

            @Override
            public void onAdStartLoad(DGAdType adType, String adUnitId) {

            }

            @Override
            public void onAdLoaded(DGAdInfo adInfo) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, String error) {

            }

            @Override
            public void onAdDisplayed(DGAdInfo adInfo) {
                AppContext.crashlyticsLog("onAdImpression %s %s %s", adInfo.getAdType(), adInfo.getPlatform(), adInfo.getToken());
                // Only full-screen ad types produce a TA impression; other types are only written
                // to the Crashlytics log line above.
                if (adInfo.getAdType().isFullScreenAd()) {
                    TA.trackAdImpression(TALabel.DEFAULT.toString(),
                            adInfo.getTransactionId(),
                            adInfo.getUnitId(),
                            adInfo.getAdType().name(),
                            adInfo.getPlatform().getName(),
                            adInfo.getNetworkUnitId(),
                            adInfo.getAdMedian().name(),
                            adInfo.getToken(),
                            adInfo.getCreativeId(),
                            adInfo.getAdReviewCreativeId(),
                            adInfo.getAdDspId(),
                            adInfo.getAdDspName(),
                            adInfo.getAdWaterfallTestName()
                    );
                }
            }

            @Override
            public void onAdHidden(DGAdInfo adInfo) {
                AppContext.crashlyticsLog("onAdDidDismiss %s %s %s", adInfo.getAdType(), adInfo.getPlatform(), adInfo.getToken());

                DGAdType adType = adInfo.getAdType();
                // On close of a full-screen ad, the playing_ad_id super property is removed before
                // the close event, so the close event and later events are sent without it.
                if (adType != null && adType.isFullScreenAd()) {
                    TA.unsetSuperProperty("playing_ad_id");
                    TA.trackAdDidClose(TALabel.DEFAULT.toString(),
                            adInfo.getTransactionId(),
                            adInfo.getUnitId(),
                            adInfo.getAdType().name(),
                            adInfo.getPlatform().getName(),
                            adInfo.getNetworkUnitId(),
                            adInfo.getAdMedian().name(),
                            adInfo.getToken(),
                            adInfo.getCreativeId(),
                            adInfo.getAdReviewCreativeId(),
                            adInfo.getAdDspId(),
                            adInfo.getAdDspName(),
                            adInfo.getAdWaterfallTestName()
                    );
                }
            }

            @Override
            public void onAdClicked(DGAdInfo adInfo) {
                AppContext.crashlyticsLog("onAdDidClick %s %s %s", adInfo.getAdType(), adInfo.getPlatform(), adInfo.getToken());
                // Unlike impressions and closes, clicks are sent to TA for every ad type.
                TA.trackAdDidClick(TALabel.DEFAULT.toString(),
                        adInfo.getTransactionId(),
                        adInfo.getUnitId(),
                        adInfo.getAdType().name(),
                        adInfo.getPlatform().getName(),
                        adInfo.getNetworkUnitId(),
                        adInfo.getAdMedian().name(),
                        adInfo.getToken(),
                        adInfo.getCreativeId(),
                        adInfo.getAdReviewCreativeId(),
                        adInfo.getAdDspId(),
                        adInfo.getAdDspName(),
                        adInfo.getAdWaterfallTestName()
                );
            }

            @Override
            public void onAdDisplayFailed(DGAdInfo adInfo) {

            }

            @Override
            public void onUserRewarded(DGAdInfo adInfo, DGAdReward reward) {
                // Rewards are sent to TA without any ad-type filter.
                TA.trackAdDidReward(TALabel.DEFAULT.toString(),
                        adInfo.getTransactionId(),
                        adInfo.getUnitId(),
                        adInfo.getAdType().name(),
                        adInfo.getPlatform().getName(),
                        adInfo.getNetworkUnitId(),
                        adInfo.getAdMedian().name(),
                        adInfo.getToken(),
                        adInfo.getCreativeId(),
                        adInfo.getAdReviewCreativeId(),
                        adInfo.getAdDspId(),
                        adInfo.getAdDspName(),
                        adInfo.getAdWaterfallTestName()
                );
            }

            @Override
            public void onRewardedVideoStarted(DGAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoCompleted(DGAdInfo adInfo) {

            }

            @Override
            public void onBidResponse(DGAdInfo adInfo) {

            }

            @Override
            public void onBidResponseFailure(DGAdInfo adInfo) {

            }

            @Override
            public void onSdkInitStart(String sdkName) {
                try {
                    // SDK init start and complete are sent as one pair told apart by flow_seq (1
                    // for start, 2 for complete). A JSONException fails loudly only in debug
                    // builds and is swallowed otherwise.
                    TA.track(TALabel.DEFAULT.toString(), "sdk_init_start",
                            new JSONObject()
                                    .put("sdk_name", sdkName)
                                    .put("flow_seq", 1)
                    );
                } catch (JSONException e) {
                    if (AppContext.getInstance().isDebug()) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onSdkInitComplete(String sdkName) {
                try {
                    TA.track(TALabel.DEFAULT.toString(), "sdk_init_complete",
                            new JSONObject()
                                    .put("sdk_name", sdkName)
                                    .put("flow_seq", 2)
                    );
                } catch (JSONException e) {
                    if (AppContext.getInstance().isDebug()) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });


        // Paid-revenue callbacks reach TA only for full-screen ads and, unlike the other ad
        // events, include the eCPM.
        DGAdMediationManager.INSTANCE.addAdRevenueListener(new DGAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(DGAdInfo adInfo) {
                if (adInfo.getAdType().isFullScreenAd()) {
                    TA.trackAdRevenue(TALabel.DEFAULT.toString(),
                            adInfo.getTransactionId(),
                            adInfo.getUnitId(),
                            adInfo.getAdType().name(),
                            adInfo.getPlatform().getName(),
                            adInfo.getNetworkUnitId(),
                            adInfo.getEcpm(),
                            adInfo.getAdMedian().name(),
                            adInfo.getToken(),
                            adInfo.getCreativeId(),
                            adInfo.getAdReviewCreativeId(),
                            adInfo.getAdDspId(),
                            adInfo.getAdDspName(),
                            adInfo.getAdWaterfallTestName()
                    );
                }
            }
        });
    }

    /**
     * Property names used in the TA recharge, recharge_success and recharge_fail events.
     */
    private static final String THINKING_DATA_PAY_TYPE = "pay_type";
    private static final String THINKING_DATA_PAY_AMOUNT = "pay_amount";

    private static final String USER_SKU_ID = "pay_reason";
    private static final String RECHARGE_ERROR = "pay_error";
    private static final String RECHARGE_ERROR_CODE = "pay_error_code";
    private static final String THINKING_DATA_IS_FIRST_PAY = "is_first_pay";
    // 存储是否是第一次充值
    private static final String ANALYTICS_IS_FIRST_PAY = "is_first_pay";

    /**
     * The SKU of the purchase in progress. Set on start and cleared when a finish or fail arrives
     * for the same SKU. Callbacks for any other SKU, or arriving when it is null, are not sent to
     * TA or DGEventTracking. A second start before the first ends replaces it.
     */
    private static String sPurchasingSku;

    /**
     * Per-purchase id built on start as a random UUID plus "-" plus the SKU. It is attached to the
     * start, success and fail events and kept until the next start replaces it.
     */
    private static String sPurchasingTransactionId;

    /**
     * Add billing sdk listener for tracking.
     */
    private void addBillingListener() {
        // Reports purchase start, success and failure to TA and DGEventTracking. Setup, SKU
        // queries, subscription updates and revokes are left empty.
        UnityIap.getInstance().addCallback(new UnityIapCallback() {
            @Override
            public void onIapSetupDidFinish(boolean success) {

            }

            @Override
            public void onIapQuerySkuDetailDidFail(String error) {
            }

            @Override
            public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails) {

            }

            @Override
            public void onIapPurchaseDidStart(String sku, IUnitySkuDetails details) {
                AppContext.crashlyticsLog("onIapPurchaseDidStart sku=%s ...", sku);

                sPurchasingSku = sku;
                sPurchasingTransactionId = UUID.randomUUID().toString() + "-" + sku;

                // Only the TA event depends on TA.isOn; trackIapStarted below is sent either way.
                if (TA.isOn(TALabel.DEFAULT.toString()))  {
                    JSONObject route = new JSONObject();
                    // Defaults to true when the key was never written, so a user's first purchase
                    // attempt reports is_first_pay = true.
                    boolean isFirstPay = UserPrefs.getBoolForKey(ANALYTICS_IS_FIRST_PAY, true);
                    try {
                        route.put(USER_SKU_ID, sku);
                        route.put(THINKING_DATA_IS_FIRST_PAY, isFirstPay);
                        if (sPurchasingTransactionId != null) {
                            route.put("transaction_id", sPurchasingTransactionId);
                        }

                        if (details != null) {
                            // Converts price micros to a unit price, for example 1990000 becomes
                            // 1.99. Dividing by a power of ten always ends, so BigDecimal.divide
                            // cannot throw for a non-terminating result.
                            double price = new BigDecimal(details.getPriceAmountMicros())
                                    .divide(new BigDecimal(1000000))
                                    .doubleValue();
                            route.put(THINKING_DATA_PAY_TYPE, details.getPriceCurrencyCode());
                            route.put(THINKING_DATA_PAY_AMOUNT, price);
                        }
                    } catch (JSONException e) {
                    }
                    TA.track(TALabel.DEFAULT.toString(), "recharge", route);
                }

                DGEventTracking.shared().trackIapStarted(null);
            }

            @Override
            public void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases) {
            }

            @Override
            public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails details) {
                // Without SKU details no price can be computed, so nothing is recorded and the
                // first-pay flag is left as it is.
                if (details == null) {
                    return;
                }

                int quantity = purchase.getQuantity();
                // Total for the purchase: 990000 micros with quantity 3 gives 0.99 × 3 = 2.97. The
                // result is a double, so it may not be exact.
                double price = new BigDecimal(details.getPriceAmountMicros())
                        .divide(new BigDecimal(1000000))
                        .doubleValue() * quantity;

                AppContext.crashlyticsLog("onIapPurchaseDidFinish sku=%s revenue=%f currency=%s orderId=%s isTestOrder=%s",
                        purchase.getSku(),
                        price,
                        details.getPriceCurrencyCode(),
                        purchase.getOrderId(),
                        purchase.isTestOrder()
                );

                // is_first_pay
                boolean isFirstPay = UserPrefs.getBoolForKey(ANALYTICS_IS_FIRST_PAY, true);
                // The flag is cleared before the SKU check, so any finished purchase with details
                // ends the first-pay state. The local isFirstPay keeps the old value for the event
                // below.
                if (isFirstPay)
                    UserPrefs.setBoolForKey(ANALYTICS_IS_FIRST_PAY, false);

                // Finishes that do not match the started SKU stop here, so they reach neither TA
                // nor trackIapSucceed. This includes finishes that arrive with no prior start,
                // when sPurchasingSku is null.
                if (!purchase.getSku().equals(sPurchasingSku)) {
                    return;
                }

                // Clearing the SKU means a repeated finish callback for the same purchase is not
                // reported a second time.
                sPurchasingSku = null;

                if (TA.isOn(TALabel.DEFAULT.toString())) {
                    JSONObject route = new JSONObject();
                    try {
                        route.put(USER_SKU_ID, purchase.getSku());
                        route.put(THINKING_DATA_IS_FIRST_PAY, isFirstPay);
                        route.put(THINKING_DATA_PAY_TYPE, details.getPriceCurrencyCode());
                        route.put(THINKING_DATA_PAY_AMOUNT, price);
                        route.put("is_test_order", purchase.isTestOrder());
                        if (purchase.getOrderId() != null) {
                            route.put("order_id", purchase.getOrderId());
                        }
                        if (sPurchasingTransactionId != null) {
                            route.put("transaction_id", sPurchasingTransactionId);
                        }
                    } catch (JSONException e) {
                    }
                    TA.track(TALabel.DEFAULT.toString(), "recharge_success", route);

                    // Adds this purchase's price to the user's total_revenue through TA.userAdd.
                    JSONObject userAddData = new JSONObject();
                    try {
                        userAddData.put("total_revenue", price);
                    } catch (JSONException e) {
                    }
                    TA.userAdd(TALabel.DEFAULT.toString(), userAddData);
                }

                DGEventTracking.shared().trackIapSucceed(null);
            }

            @Override
            public void onIapPurchaseDidFail(String sku, IUnitySkuDetails details, String error, UnityBillingError errorCode) {
                AppContext.crashlyticsLog("onIapPurchaseDidFail sku=%s error=%s errorCode=%s", sku, error, errorCode);

                // Failures for a SKU other than the one started are dropped, and the first-pay
                // flag is never changed on a failure.
                if (!sku.equals(sPurchasingSku)) {
                    return;
                }

                sPurchasingSku = null;

                if (TA.isOn(TALabel.DEFAULT.toString())) {
                    JSONObject route = new JSONObject();
                    boolean isFirstPay = UserPrefs.getBoolForKey(ANALYTICS_IS_FIRST_PAY, true);
                    try {
                        route.put(USER_SKU_ID, sku);
                        route.put(THINKING_DATA_IS_FIRST_PAY, isFirstPay);
                        // pay_error joins the error code's string form and the message with "_".
                        // pay_error_code carries the numeric code from errorCode.getCode().
                        route.put(RECHARGE_ERROR, StringUtil.format("%s_%s", errorCode, error));
                        route.put(RECHARGE_ERROR_CODE, errorCode.getCode());
                        if (sPurchasingTransactionId != null) {
                            route.put("transaction_id", sPurchasingTransactionId);
                        }

                        if (details != null) {
                            double price = new BigDecimal(details.getPriceAmountMicros())
                                    .divide(new BigDecimal(1000000))
                                    .doubleValue();
                            route.put(THINKING_DATA_PAY_TYPE, details.getPriceCurrencyCode());
                            route.put(THINKING_DATA_PAY_AMOUNT, price);
                        }
                    } catch (JSONException e) {
                    }
                    TA.track(TALabel.DEFAULT.toString(), "recharge_fail", route);
                }

                // Sent only for the matching SKU, whether or not TA is on.
                DGEventTracking.shared().trackIapFailed(null);
            }

            @Override
            public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {

            }
        });
    }

    /**
     * Collect SDKs versions into custom keys.
     */
    protected void collectSdkVersions() {
        // Writes the common library version and the Google Play services version as Crashlytics
        // keys. A missing Play services package gives an empty gms_version, and any other
        // exception is swallowed so startup is unaffected.
        try {
            Map<String, String> customKeys = new HashMap<>();

            // android library version
            customKeys.put("common_version", AppContext.getVersion());

            try {
                PackageInfo gmsPackageInfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
                customKeys.put("gms_version", gmsPackageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                customKeys.put("gms_version", "");
            }

            UnityFirebase.setCrashlyticsCustomKeys(customKeys);
        } catch (Exception ignored) {
        }
    }

    /**
     * Save data for tracking.
     */
    protected void refreshData() {
        // Puts today's app open count into the default ThinkingData super property
        // daily_open_times, so TA events carry it. A JSONException is ignored.
        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put("daily_open_times", UnitySta.getAppOpenTimesDaily());

            ThinkingData.sharedInstance(TALabel.DEFAULT).setSuperProperty(superProperties);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Set more custom data into Crashlytics.
     */
    private void collectCrashlyticsCustomData() {
        // Builds Crashlytics keys describing the build and device: debug flag, CPU architecture,
        // emulator or device, signing certificate SHA-1, attribution network and RAM. cpu_arch and
        // fingerprint are added only when their value is non-null.
        try {
            Map<String, String> customData = new HashMap<>();

            // debug flag
            customData.put("is_debug", AppContext.getInstance().isDebug() ? "true" : "false");

            // system arch
            String osArch = System.getProperty("os.arch");
            if (osArch != null)
                customData.put("cpu_arch", osArch);

            // device type
            customData.put("device_type", DeviceUtil.isEmulator() ? "emulator" : "device");

            // signature sha1
            String certSha1 = Security.getCertificateSHA1();
            if (certSha1 != null)
                customData.put("fingerprint", certSha1);

            // attribution network
            String attrNetwork = null;
            // Adjust is preferred when it has an impl, and AppsFlyer is used otherwise. If neither
            // has an impl, or the network is empty, attr_network is omitted.
            if (UnityAdjust.getInstance().getImpl() != null) {
                attrNetwork = UnityAdjust.adjustGetAttrNetwork();
            } else if (UnityAppsFlyer.getImpl() != null) {
                attrNetwork = UnityAppsFlyer.getAttrNetwork();
            }
            if (!TextUtils.isEmpty(attrNetwork))
                customData.put("attr_network", attrNetwork);

            // system ram
            double[] ram = DeviceUtil.getRAM(this);
            // Index 0 of the array from DeviceUtil.getRAM is stored as ram_free and index 1 as
            // ram_total, both as decimal strings.
            customData.put("ram_free", String.valueOf(ram[0]));
            customData.put("ram_total", String.valueOf(ram[1]));

            // set crashlytics keys
            UnityFirebase.setCrashlyticsCustomKeys(customData);
        } catch (Exception e) {
            // Any failure while collecting is recorded to Crashlytics, and the keys gathered so
            // far are not sent.
            AppContext.recordException(e);
        }
    }
}
