/*
 * Application entry point that, in the app's main process only, connects the Unity game bridge to
 * platform services and reports app lifecycle events to analytics. onCreate hands version data to
 * the base class, then registers resources, listeners and SDK initialisers, and stores a copy of
 * the current configuration. onConfigurationChanged diffs each new configuration against that copy
 * through ConfigurationChangeLogger and then replaces it. Memory callbacks and configuration
 * changes go to TA as events, while attribution, Facebook and account results are forwarded to
 * Unity through UnityMessenger, mostly as JSON with a key and a data field.
 */
package com.ixnotia.android.unity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.FacebookException;
import com.dralerix.melteno.template.FacebookListener;
import com.dralerix.melteno.template.GameToolkit;
import com.dralerix.melteno.template.NotificationDataConfig;
import com.dralerix.melteno.template.UnityFB;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.appsflyer.DGAFEventDataSource;
import com.melteno.appsflyer.DGAppsFlyer;
import com.melteno.appsflyer.UnityAppsFlyerImpl;
import com.melteno.appsflyerhelper.DGAppsFlyerHelper;
import com.melteno.common.AppContext;
import com.melteno.common.util.AppUtil;
import com.melteno.common.util.Util;
import com.melteno.engage.growth.domain.Growth;
import com.melteno.googlereview.MeltenoReviewManager;
import com.melteno.sdk.TA;
import com.melteno.unityappsflyer.UnityAppsFlyer;
import com.melteno.unityeventtracking.DGEventTracking;
import com.fenrezo.UnityMessenger;
import com.ixnotia.android.Res;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.evvitra.card.R;
import com.raldefen.android.common.app.BaseApplication;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends BaseApplication {
    private final String TAG = GlobalApplication.class.getSimpleName();
    /**
     * Baseline for the next change report; it stays null in secondary processes and when the copy
     * in onCreate fails.
     */
    private Configuration lastConfiguration;

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixnotia/android/unity/GlobalApplication;->onCreate()V");
        // This hook runs before the process check, so it is called in every process the app
        // starts.
        DexBridge.appClassOnCreateBefore(this);
        String processName = AppUtil.getProcessName(this);
        // Secondary processes get only the base initialisation and none of the game setup below;
        // an empty process name is treated as the main process.
        if (!TextUtils.isEmpty(processName) && !getApplicationInfo().packageName.equals(processName)) {
            super.onCreate();
            return;
        }

        // Data is handed to the base class before super.onCreate runs, and the game setup below
        // only after it.
        setData(UnityPlayerActivity.class.getName(), false, "2.13.11", 114);
        super.onCreate();

        //res
        initRes();

        //handler
        addListeners();

        //set context to unity
        UnityGame.setContext();

        //init growth
        DGEventTracking.shared().trackSdk("growth", () ->
          Growth.INSTANCE.init("2.13.11", 114));

        DGEventTracking.shared().trackSdk("google_review", () ->
                MeltenoReviewManager.INSTANCE.init(UnityMessenger::onGoogleReviewShowResult, UnityMessenger::onGoogleReviewLoadResult));

        try {
            // A copy is stored so later diffs compare against the values as they are now,
            // independent of the object held by the resources.
            lastConfiguration = new Configuration(getResources().getConfiguration());
            TA.track("app_create", null);
        } catch (Exception e) {
            Log.e(TAG, "app_create error ", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // With a null baseline this reports a full snapshot of the new configuration instead
            // of a diff.
            String changeInfo = ConfigurationChangeLogger.buildDiff(lastConfiguration, newConfig);
            lastConfiguration = new Configuration(newConfig);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("change_info", changeInfo);
            TA.track(TALabel.DEFAULT.toString(), "app_config_changed", jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "app_config_changed error ", e);
            // The baseline still advances on failure, so the next report covers only the following
            // change.
            lastConfiguration = new Configuration(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            TA.track("app_low_memory", null);
        } catch (Exception e) {
            Log.e(TAG, "app_low_memory error ", e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only these five levels are reported; other levels, such as TRIM_MEMORY_RUNNING_MODERATE
        // and TRIM_MEMORY_BACKGROUND, send no event.
        if (TRIM_MEMORY_UI_HIDDEN == level
                || TRIM_MEMORY_MODERATE == level
                || TRIM_MEMORY_RUNNING_LOW == level
                || TRIM_MEMORY_RUNNING_CRITICAL == level
                || TRIM_MEMORY_COMPLETE == level) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tension_level", level);
                TA.track(TALabel.DEFAULT.toString(), "app_trim_memory", jsonObject);
            } catch (JSONException e) {
                Log.e(TAG, "app_trim_memory ", e);
            }
        }
    }

    @Override
    protected void initAttributionSdk() {
        initAppsFlyer();
    }

    private void initAppsFlyer() {
        String devKey = Util.getMetaData("com.melteno.appsflyer.dev_key");
        String numberKey = Util.getMetaData("com.melteno.appsflyer.secret_number");
        String aesKey = Util.getMetaData("com.melteno.appsflyer.secret_key");
        // All three metadata values are required; a debug build fails fast with an exception,
        // while a release build returns without enabling or initialising AppsFlyer.
        if (TextUtils.isEmpty(devKey) || TextUtils.isEmpty(numberKey) || TextUtils.isEmpty(aesKey)) {
            if (AppContext.getInstance().isDebug()) {
                throw new RuntimeException();
            }
            return;
        }

        // Enabling happens only after the key check passes, before the helper is set up with the
        // first-install flag and both secrets.
        DGAppsFlyer.shared().setEnable(true);
        DGAppsFlyerHelper.INSTANCE.init(devKey,
                UnitySta.isFirstInstall(),
                numberKey,
                aesKey,
                new DGAppsFlyerHelper.Listener() {
                    @Override
                    public void onAFConversionSuccess(JSONObject installData, Map<String, ?> conversionDataMap) {
                        try {
                            // The payload comes from DGAppsFlyer's stored conversion data, not
                            // from the installData argument, and falls back to an empty object
                            // when none is stored.
                            JSONObject appsflyerData = DGAppsFlyer.shared().getConversionData();
                            if (appsflyerData == null) {
                                appsflyerData = new JSONObject();
                            }

                            JSONObject data = new JSONObject();
                            // Unity receives {"key":"attribution","data":...}, the same envelope
                            // the failure path sends with an error field inside data.
                            data.put("key", "attribution");
                            data.put("data", appsflyerData);
                            UnityMessenger.onDataDidChange(data.toString());
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onAFConversionFailure(String errorMessage) {
                        try {
                            JSONObject appsflyerData = new JSONObject();
                            appsflyerData.put("error", errorMessage);

                            JSONObject data = new JSONObject();
                            data.put("key", "attribution");
                            data.put("data", appsflyerData);
                            UnityMessenger.onDataDidChange(data.toString());
                        } catch (JSONException e) {
                        }
                    }
                }
        );

        DGAppsFlyer.shared().setEventDataSource(new DGAFEventDataSource() {
            @Override
            public double getTotalRevenue() {
                // Revenue reported to AppsFlyer is the ad revenue kept by UnitySta, always
                // labelled USD.
                return UnitySta.getAdRevenue();
            }

            @Override
            public String getRevenueCurrency() {
                return "USD";
            }
        });

        UnityAppsFlyer.setImpl(new UnityAppsFlyerImpl());
    }

    private void initRes() {
        // The waiting tip is resolved to text once here and handed to DDJni as a string, not as a
        // resource id.
        DDJni.setTipWaiting(getString(Res.string.tip_waiting));
        // Every id goes through Res except the play icon, which is taken from the app's R class
        // directly.
        GameToolkit.init(new NotificationDataConfig(Res.drawable.app_icon,
                Res.drawable.ic_notification_small,
                Res.launchActivityCls,
                Res.string.default_notification_channel_id,
                Res.string.ic_color_notification_small,
                Res.string.default_notification_channel_name,
                Res.drawable.app_icon,
                R.drawable.notification_play));
    }

    private void addListeners() {
        // Permission results are forwarded to Unity through UnityMessenger for every request.
        Permissions.addListener(UnityMessenger::onRequestPermissionsResult);

        UnityFB.getInstance().addListener(new FacebookListener() {
            public void onLoginDidSuccess(String accessToken) {
                UnityMessenger.onFBLogin(accessToken);
            }

            // Cancellation and errors both send an empty token, so Unity can tell them only from a
            // successful login, not from each other.
            public void onLoginDidCancel() {
                UnityMessenger.onFBLogin("");
            }

            public void onLoginError(FacebookException error) {
                UnityMessenger.onFBLogin("");
            }

            public void onGraphRequestResult(String path, JSONObject result, FacebookException error) {
                // Errors are reduced to their message, or null when there is none, so no exception
                // object reaches UnityMessenger.
                UnityMessenger.onFBGraphRequest(path, result, error == null ? null : error.getMessage());
            }

            public void onFetchFriendsResult(JSONArray friends, FacebookException error) {
                UnityMessenger.onFBFetchFriends(friends, error == null ? null : error.getMessage());
            }
        });

        UnityGame.addListener(new UnityGame.Listener() {
            // Game events and level changes are accepted but ignored; only account changes are
            // forwarded.
            public void onGameEvent(String event, String params) {

            }

            public void onGameAccountDidChange(String accountId) {
                JSONObject data = new JSONObject();
                try {
                    // Unity receives {"key":"account_id","data":accountId}; a JSON failure is
                    // recorded through AppContext instead of being thrown.
                    data.put("key", "account_id");
                    data.put("data", accountId);
                    UnityMessenger.onDataDidChange(data.toString());
                } catch (JSONException e) {
                    AppContext.recordException(e);
                }
            }

            @Override
            public void onGameLevelDidChange(int gameLevel) {

            }

            @Override
            public void onUserLevelDidChange(int userLevel) {

            }
        });
    }
}
