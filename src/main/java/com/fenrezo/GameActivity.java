/*
 * Connects an Android activity that hosts a game view to ad, billing, analytics, attribution,
 * privacy and cloud services, and turns their callbacks into messages sent through UnityMessenger.
 * onCreate adds a fixed-size banner container to the subclass's content view, registers the
 * activity as a listener, starts an IP lookup and calls initSdk, which runs ad-support and DCB
 * setup and installs the consent-dialog listener. initAd and initIap receive their managers from
 * the caller; initAd reads mCountryCode, which only onIP fills. Ad events from ADSupport and from
 * the game-show delegate become per-type messages. Two shared flags track whether a rewarded video
 * paid out and whether a reward interstitial is pending.
 */
package com.fenrezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.UnityShare;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.CloudClient;
import com.degoo.diguogameshow.MeltenoCloud;
import com.degoo.diguogameshow.MeltenoCloudListener;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.MeltenoStaListener;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGHelperDelegate;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.billing.IUnityIap;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIap;
import com.melteno.billing.UnityIapCallback;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.util.PrivacyUtil;
import com.melteno.common.util.StringUtil;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdExceptionHandler;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdRemoteConfig;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdLog;
import com.melteno.privacy.DGAdConsentDialog;
import com.melteno.privacy.DGSpreadPrivacyPolicy;
import com.melteno.privacy.PrivacyManager;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.sdk.TA;
import com.melteno.unityappsflyer.UnityAppsFlyer;
import com.melteno.unityeventtracking.DGEventTracking;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldefen.android.common.support.ADSupport;
import com.raldefen.android.common.support.UISupport;
import com.zenbevio.melteno.IUnityAdjust;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.RemoteConfig;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base activity that acts as the game handler and as the listener for stats, FG helper,
 * remote config and cloud callbacks. Subclasses supply the content view and the render-thread
 * runner.
 */
public abstract class GameActivity extends Activity
        implements GameHandlerInterface, MeltenoStaListener, FGHelperDelegate, RemoteConfig.OnCompleteListener,
        MeltenoCloudListener, CloudClient.CloudClientListener {
    private static final boolean EVENT_LOAD_BANNER = false;

    /**
     * When true, the next interstitial close sends videoDismiss(2) and clears the flag. This holds
     * for both the mediation interstitial in onAdHidden and the game-show interstitial in
     * didCloseInterstitial.
     */
    protected boolean willShowRewardInterstitial = false;
    private String mCountryCode;
    /**
     * Set only by onUserRewarded and cleared when a rewarded video is displayed or hidden.
     * onAdHidden reads it to choose videoDismiss(1) or videoDismiss(0).
     */
    private boolean mRewardedCompletedSuccess = false;
    /**
     * Once-only guard for initAd. It is set after the start is tracked and before any setup, so
     * later calls return at once.
     */
    private boolean mIsAdInitialized = false;
    /**
     * Once-only guard for initSdk. It is set before the tracked setup runs, so a call made during
     * that setup also returns.
     */
    private boolean mIsSdkInitialized = false;

    /**
     * Created lazily by getBannerADLayout. The same instance is added to the view tree in onCreate
     * and given to ADSupport in initAdSupport.
     */
    private RelativeLayout mADContentLayout = null;

    /**
     * Called twice in onCreate, once to attach the layout and once for UISupport. It must return a
     * non-null, attached ViewGroup, or addView throws.
     */
    protected abstract ViewGroup getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When another activity sits below this one in the task, onCreate stops here. No listener
        // is registered, no layout is added and initSdk is not called.
        if (!isTaskRoot()) {
            DGLog.w("unity_engine", "GameActivity is not root!");
            return;
        }

        DGLog.i("unity_engine", "UnityEngine version : 1.5.0.1-appsflyer-event-tracking");

        // The listeners are registered before queryIP runs further down, so the lookup's answer
        // has somewhere to go.
        MeltenoSta.addListener(this);

        MeltenoCloud.setListener(this);
        CloudClient.setListener(this);

        // A full-size RelativeLayout is stacked on top of the game content, and the banner
        // container goes inside it. Banners therefore draw over the game instead of shrinking it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(layoutParams);
        getContentView().addView(rl);
        rl.addView(getBannerADLayout());

        UISupport.getInstance().setMainView(getContentView());

        // Registers this activity as the game handler, so PubShareService can reach the
        // GameHandlerInterface methods below.
        PubShareService.getInstance().setGameHandler(this);
        initSdk();

        AppContext.crashlyticsLog("query ip ..");
        // The answer arrives in onIP. That method sets mCountryCode, which initAd later copies
        // into the ad settings.
        MeltenoSta.queryIP();

        // Keeps the banner hidden after creation until showBanner is called.
        hideBanner();

        // Share results go directly to the static UnityMessenger method and do not depend on this
        // activity instance.
        UnityShare.sUnityShareCallback = UnityMessenger::onUnityShareResult;
    }

    /**
     * Target of runOnGameThread. Subclasses decide which thread the game's work runs on.
     */
    protected abstract void runOnRenderThread(Runnable action);

    /**
     * Returns the single banner container and creates it on first use. The size is 320 by 50
     * density-independent pixels, converted to device pixels and truncated by the int cast. At
     * density 2.625 the result is 840 by 131 pixels, because 131.25 truncates to 131.
     */
    private RelativeLayout getBannerADLayout() {
        if (mADContentLayout == null) {
            mADContentLayout = new RelativeLayout(this);
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            mADContentLayout.setLayoutParams(lp);
        }
        return mADContentLayout;
    }

    public void hideSystemUI() {
        UISupport.getInstance().hideSystemUI();
    }

    @Override
    public void hideBanner() {
        ADSupport.getInstance().hideBanner();
    }

    @Override
    public void showBanner(String posId, boolean isTop) {
        ADSupport.getInstance().showBanner(posId, isTop);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The system UI is hidden on start, on resume, when the window regains focus, and after
        // any full-screen ad is hidden. These paths keep the game immersive after anything that
        // can bring the bars back.
        hideSystemUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause flag, the game-show pause and the notification switch are set here and undone
        // in the same order in onResume.
        Utils.setAppPaused(true);
        MeltenoGameShow.onPause();
        SHNotification.switchNotification(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.setAppPaused(false);
        hideSystemUI();
        MeltenoGameShow.onResume();
        SHNotification.switchNotification(false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        AppContext.crashlyticsLog("onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        AppContext.crashlyticsLog("onTrimMemory %d", level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        AppContext.crashlyticsLog("onWindowFocusChanged %b", hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppContext.crashlyticsLog("onActivityResult requestCode %d resultCode %d", requestCode, resultCode);

        // Every result is forwarded to UnityFB before the framework's own handling runs.
        UnityFB.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this request code is routed to Permissions. Results for any other code are dropped.
        if (201119 == requestCode) {
            Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showInterstitialAd(String tag, String position) {
        AppContext.crashlyticsLog("showInterstitialAd %s %s", tag, position);
        ADSupport.getInstance().showInterstitialAd(tag, position);
    }

    @Override
    public boolean isInterstitialAdReady(String tag) {
        return ADSupport.getInstance().isGameInterstitialAdReady(tag);
    }

    @Override
    public void showAdWithPlatforms(String tag, String platforms, long interval) {
        AppContext.crashlyticsLog("showAdWithPlatforms %s %s %d", tag, platforms, interval);
        ADSupport.getInstance().showAdWithPlatforms(tag, platforms, interval);
    }

    @Override
    public boolean isAdWithPlatformsReady(String tag, long interval) {
        return ADSupport.getInstance().isAdWithPlatformsReady(tag, interval);
    }

    @Override
    public boolean isRewardVideoReady() {
        return ADSupport.getInstance().isRewardVideoReady();
    }

    @Override
    public void showRewardVideo(String posId) {
        AppContext.crashlyticsLog("showRewardVideo %s", posId);
        // When no reward video is ready, nothing is shown and no message reaches the game, so the
        // caller should check isRewardVideoReady first.
        if (ADSupport.getInstance().isRewardVideoReady())
            ADSupport.getInstance().showRewardVideo(posId);
    }

    @Override
    public void setWillShowRewardInterstitial(boolean willShow) {
        // Read and cleared by the interstitial-close handlers. It is also cleared whenever a
        // rewarded video is hidden.
        willShowRewardInterstitial = willShow;
    }

    @Override
    public void initSdk() {
        if (mIsSdkInitialized) {
            return;
        }
        mIsSdkInitialized = true;
        // Ad support and DCB setup are wrapped in event tracking under the names ad_support and
        // dcb, in that order. The privacy listener is installed after both have been handed over.
        DGEventTracking.shared().trackSdk("ad_support", this::initAdSupport);
        DGEventTracking.shared().trackSdk("dcb", this::initDcb);
        initPrivacy();
    }

    /**
     * Adds a consent-dialog listener. Tapping any link in the dialog opens the privacy policy,
     * whatever the URL type, and dismissing the dialog passes the consent result to the game.
     */
    protected void initPrivacy() {
        DGPrivacyUtils.setContext(this);
        PrivacyManager.getInstance().addConsentDialogListener(new DGAdConsentDialog.Listener() {
            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType type) {
                DGSpreadPrivacyPolicy.showPrivacyPolicy(GameActivity.this);
            }

            @Override
            public void onDismissWithConsent(boolean isConsent) {
                UnityMessenger.onConsentDismissWithResult(isConsent);
            }
        });
    }

    /**
     * Registers the purchase callback, then installs the given billing implementation, so the
     * callback is in place when setImpl runs. The start and the completion are tracked under the
     * name iap.
     */
    protected void initIap(IUnityIap impl) {
        AppContext.crashlyticsLog("initIap ..");
        DGEventTracking.shared().trackSdkStarted("iap", null);
        UnityIap.getInstance().addCallback(new UnityIapCallback() {
            @Override
            public void onIapSetupDidFinish(boolean success) {
                UnityMessenger.onIabSetupFinished(success);
            }

            @Override
            public void onIapSubscriptionDidUpdate(IUnityPurchase[] subscriptions) {
                // A null array is sent as null. Otherwise each purchase's original JSON is parsed,
                // and any entry that fails to parse is skipped, so the array sent can be shorter
                // than the input or empty.
                if (subscriptions != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (IUnityPurchase subscription : subscriptions) {
                        try {
                            JSONObject object = new JSONObject(subscription.getOriginalJson());
                            jsonArray.put(object);
                        } catch (JSONException ignored) {
                        }
                    }
                    UnityMessenger.onSubscriptions(jsonArray);
                } else {
                    UnityMessenger.onSubscriptions(null);
                }
            }

            @Override
            public void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails) {

            }

            @Override
            public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
                // Banner removal for ad-free purchases runs before the game hears of the success.
                GameActivity.this.onIabPurchaseFinished(purchase.getSku());
                UnityMessenger.onProductPurchaseSucceeded(purchase.getOriginalJson());
            }

            @Override
            public void onIapPurchaseDidFail(String sku, IUnitySkuDetails skuDetails, String message, UnityBillingError error) {
                // The failure reason joins the error and the message with an underscore. Two
                // messages follow: a detailed one, then a plain failure notice for the sku.
                UnityMessenger.onIapPurchaseFailure(sku, StringUtil.format("%s_%s", error, message));
                UnityMessenger.onProductPurchaseFailed(sku);
            }

            @Override
            public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {

            }

            @Override
            public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails) {
                JSONObject jsonObject = new JSONObject();
                // Builds a flat sku-to-price object and assumes the array is non-null. A repeated
                // sku overwrites the earlier one. Input entries a with price 1 and a with price 2
                // give {"a": price 2}.
                for (int i = 0; i != skuDetails.length; ++i) {
                    IUnitySkuDetails skuDetail = skuDetails[i];
                    try {
                        jsonObject.put(skuDetail.getSku(), skuDetail.getPrice());
                    } catch (JSONException ignored) {
                    }
                }
                // The whole map is sent as one JSON string, even when it is empty.
                UnityMessenger.onProductValidateSucceeded(jsonObject.toString());
            }

            @Override
            public void onIapQuerySkuDetailDidFail(String message) {

            }
        });

        // When the ad-free state is already set, banners are disabled at the mediation level right
        // at IAP setup, before any purchase callback.
        UnityIap.getInstance().setImpl(impl);
        if (UnityIap.isIAPNoAD()) {
            DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        }
        AppContext.crashlyticsLog("initIap Done");
        DGEventTracking.shared().trackSdkCompleted("iap", null);
    }

    /**
     * Gives ADSupport the context and the banner container, then installs a listener that maps ad
     * events to UnityMessenger calls by ad type. Several events, such as load failures and bid
     * responses, are received but not forwarded.
     */
    private void initAdSupport() {
        AppContext.crashlyticsLog("initAdSupport ..");

        ADSupport.getInstance().setContext(GameActivity.this);
        ADSupport.getInstance().setBannerContentLayout(getBannerADLayout());
        ADSupport.getInstance().setAdListener(new DGAdManagerListener() {

            @Override
            public void onSdkInitStart(String adType) {

            }

            @Override
            public void onSdkInitComplete(String adType) {

            }

            @Override
            public void onAdStartLoad(DGAdType adType, String unitId) {

            }

            @Override
            public void onBidResponse(DGAdInfo info) {

            }

            @Override
            public void onBidResponseFailure(DGAdInfo info) {

            }

            @Override
            public void onAdLoaded(DGAdInfo info) {
                // Banner loads send nothing. Interstitial and rewarded loads report the unit id,
                // while display, click and hide messages report the token.
                if (info.getAdType() == DGAdType.Banner) {

                } else if (info.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialLoaded(info.getUnitId(), info.getPlatform().getName());

                } else if (info.getAdType() == DGAdType.RewardedVideo) {
                    UnityMessenger.onRewardedVideoLoaded(info.getUnitId(), info.getPlatform().getName());
                }
            }

            @Override
            public void onRewardedVideoStarted(DGAdInfo info) {

            }

            @Override
            public void onRewardedVideoCompleted(DGAdInfo info) {

            }

            @Override
            public void onUserRewarded(DGAdInfo info, DGAdReward reward) {
                // Only this callback marks the reward as earned. The game hears of the completion
                // here, before the video is closed.
                mRewardedCompletedSuccess = true;
                UnityMessenger.onRewardedVideoCompleted(info.getToken(), info.getPlatform().getName());
            }

            @Override
            public void onAdHidden(DGAdInfo adInfo) {
                // Any full-screen ad type re-hides the system UI when it closes.
                if (adInfo.getAdType().isFullScreenAd()) {
                    hideSystemUI();
                }
                if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialDismissed(adInfo.getToken(), adInfo.getPlatform().getName());
                    if (willShowRewardInterstitial) {
                        setWillShowRewardInterstitial(false);
                        // Code 2 tells the game that the interstitial it used in place of a reward
                        // has closed.
                        UnityMessenger.videoDismiss(2);
                    }
                } else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    // Closing a rewarded video also cancels any pending reward interstitial.
                    setWillShowRewardInterstitial(false);
                    UnityMessenger.onRewardedVideoDismissed(adInfo.getToken(), adInfo.getPlatform().getName());
                    // Trace of the flag: onAdDisplayed sets it to false and onUserRewarded sets it
                    // to true, so closing sends videoDismiss(1). Without the reward, closing sends
                    // videoDismiss(0). The flag is then reset for the next video.
                    if (mRewardedCompletedSuccess) {
                        UnityMessenger.videoDismiss(1);
                    } else {
                        UnityMessenger.videoDismiss(0);
                    }
                    mRewardedCompletedSuccess = false;
                }
            }

            @Override
            public void onAdLoadFailed(String unitId, String error) {

            }

            @Override
            public void onAdDisplayed(DGAdInfo adInfo) {
                if (adInfo.getAdType() == DGAdType.Banner) {
                    UnityMessenger.onBannerShown(adInfo.getToken(), adInfo.getPlatform().getName());
                } else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialShown(adInfo.getToken(), adInfo.getPlatform().getName());
                } else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    // Clearing the flag at display stops a reward from an earlier video from
                    // counting for this one.
                    mRewardedCompletedSuccess = false;
                    UnityMessenger.onRewardedVideoShown(adInfo.getToken(), adInfo.getPlatform().getName());
                }
            }

            @Override
            public void onAdDisplayFailed(DGAdInfo adInfo) {
                // A rewarded video that fails to display goes through the same path as a close, so
                // the game still receives a dismiss, normally code 0. Interstitial display
                // failures send nothing.
                if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    onAdHidden(adInfo);
                }
            }

            @Override
            public void onAdClicked(DGAdInfo adInfo) {
                if (adInfo.getAdType() == DGAdType.Banner) {
                    UnityMessenger.onBannerClicked(adInfo.getToken(), adInfo.getPlatform().getName());
                } else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialClicked(adInfo.getToken(), adInfo.getPlatform().getName());
                } else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    UnityMessenger.onRewardedVideoClicked(adInfo.getToken(), adInfo.getPlatform().getName());
                }
            }
        });

        AppContext.crashlyticsLog("initAdSupport done");
    }

    /**
     * Sets the game-show debug mode, loads the game show with the delegate, and registers as the
     * FG helper delegate. The remaining DCB work waits for the Google advertising id callback.
     */
    private void initDcb() {
        AppContext.crashlyticsLog("initDcb ..");

        MeltenoGameShow.setDebug(AppContext.getInstance().isDebug());

        ADSupport.getInstance().loadMeltenoGameShow(dgGameDelegate);

        FGHelper.setDelegate(this);
        // Everything inside this callback runs only after the advertising id request answers,
        // including MeltenoGameShow.start and the country-code hand-off to the privacy utilities.
        FGHelper.getGoogleAdId(this, adId -> {
            // A null id is not stored, but the game show still starts and the rest of the setup
            // continues.
            if (adId != null) {
                Utils.setPlayAdId(adId);
                AppContext.getInstance().getDeviceInfo().setPlayAdId(adId);
            }

            MeltenoGameShow.start();

            // The listener only prints the cached config when the app config is in debug mode. It
            // has no other effect.
            AppConfig.addListener(isOK -> {
                if (AppContext.getInstance().getAppConfig().isDebug()) {
                    DGLog.d("unity_engine", "当前获取到的S3配置: " + AppConfig.getCache(this).toString());
                }
            });

            // The SSAID is asked for only when the device info has no Android id. It is stored
            // back only when the result is non-null.
            String androidId = AppContext.getInstance().getDeviceInfo().androidId;
            if (TextUtils.isEmpty(androidId)) {
                androidId = FGHelper.getSSAID(this);
                if (androidId != null) {
                    AppContext.getInstance().getDeviceInfo().androidId = androidId;
                }
            }

            // Only non-empty identifiers are added. When both are empty, an empty property object
            // is sent to TA.
            JSONObject properties = new JSONObject();
            try {
                if (!TextUtils.isEmpty(adId)) properties.put("gaid", adId);
                if (!TextUtils.isEmpty(androidId)) properties.put("android_id", androidId);
            } catch (JSONException ignored) {
            }

            TA.updateProperties(TALabel.DEFAULT.toString(), properties);

            //Cache DCB config
            MeltenoGameShow.cacheAppConfig();

            // This country code comes from FGHelper. onIP sets the privacy country again from the
            // IP lookup, so whichever call runs last wins.
            DGPrivacyUtils.setCountryCode(FGHelper.getCountryCode());
        });
    }

    /**
     * Sets up the remote-config bridge and the exception handler, copies the country code into the
     * settings, then hands everything to ADSupport. Only the first call has any effect.
     */
    protected void initAd(DGAdManager adManager, DGAdSettings adSettings) {
        if (mIsAdInitialized) return;

        AppContext.crashlyticsLog("initAd ..");
        DGEventTracking.shared().trackSdkStarted("ad", null);

        mIsAdInitialized = true;

        // Ad remote config is read from the game function settings in AppConfig. There is no float
        // getter for ints or doubles, so both go through float.
        DGAdRemoteConfig.getInstance().setListener(new DGAdRemoteConfig.Listener() {
            @Override
            public boolean getBoolForKey(String key, boolean defaultValue) {
                return AppConfig.getGameFunctionSettingBool(key, defaultValue);
            }

            @Override
            public int getIntForKey(String key, int defaultValue) {
                // The float is truncated toward zero: 2.9 becomes 2 and -1.5 becomes -1. Ints
                // above 16777216 can lose precision in float, so 16777217 comes back as 16777216.
                return (int) AppConfig.getGameFunctionSettingFloat(key, (float) defaultValue);
            }

            @Override
            public double getDoubleForKey(String key, double defaultValue) {
                return AppConfig.getGameFunctionSettingFloat(key, (float) defaultValue);
            }

            @Override
            public String getStringForKey(String key, String defaultValue) {
                return AppConfig.getGameFunctionSettingString(key, defaultValue);
            }
        });

        // Ad exceptions and custom keys are logged through DGAdLog and also passed to
        // UnityFirebase for crash reporting.
        DGAdMediationManager.INSTANCE.setAdExceptionHandler(new DGAdExceptionHandler() {
            @Override
            public void setExceptionCustomKey(String key, String value) {
                DGAdLog.INSTANCE.w("Ad", String.format("setExceptionCustomKey: %s %s", key, value));
                UnityFirebase.setCrashlyticsCustomKey(key, value);
            }

            @Override
            public void onAdException(Exception exception) {
                DGAdLog.INSTANCE.e("Ad", String.format("onAdException: %s", exception.getMessage()));
                UnityFirebase.recordException(exception);
            }
        });

        // mCountryCode is set only in onIP, so the value passed here depends on whether the IP
        // lookup has answered by the time initAd runs.
        adSettings.setCountryCode(mCountryCode);

        ADSupport.getInstance().initAd(this, adManager, adSettings);

        AppContext.crashlyticsLog("initAd Done");
        DGEventTracking.shared().trackSdkCompleted("ad", null);
    }

    @Override
    public void onIabPurchaseFinished(String sku) {
        // Only when the purchase makes the app ad-free is the visible banner hidden and further
        // banners disabled. Other purchases change nothing here.
        if (UnityIap.isIAPNoAD()) {
            hideBanner();
            DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        }
    }

    @Override
    public boolean hasMeltenoInterstitial() {
        return ADSupport.getInstance().hasMeltenoInterstitial();
    }

    @Override
    public void showMeltenoInterstitial(String tag) {
        ADSupport.getInstance().showMeltenoInterstitial(tag);
    }

    @Override
    public void showExitConfirmDlg() {

    }

    /**
     * Created when the activity is constructed, so it already exists when initDcb passes it to
     * ADSupport. Some callbacks post their message to the UI thread; the interstitial display and
     * click callbacks send theirs directly.
     */
    private final MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {
        @Override
        public boolean shouldDisplayInterstitial() {
            // The delegate never vetoes a game-show interstitial.
            return true;
        }

        @Override
        public void didDisplayInterstitial(String tag, FGAppItem appItem) {
            UnityMessenger.interstitialDidShow(tag);
            // Attribution tracking runs only for an item with a non-empty adjust_tracker. The same
            // check guards the click, banner display and banner click callbacks.
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.trackImpressionUrl(appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
            }
        }

        @Override
        public void didCloseInterstitial() {
            // Posts to the UI thread, then applies the same reward-interstitial rule as
            // onAdHidden: when one is pending, it is cleared and videoDismiss(2) is sent.
            GameActivity.this.runOnUiThread(() -> {
                UnityMessenger.interstitialDidClose("");
                if (willShowRewardInterstitial) {
                    setWillShowRewardInterstitial(false);
                    UnityMessenger.videoDismiss(2);
                }
            });
        }

        @Override
        public void didClickInterstitial(String tag, FGAppItem appItem) {
            UnityMessenger.interstitialDidClick(tag);
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.trackClickUrl(appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
            }
        }

        @Override
        public void didDisplayStartInterstitial(String tag) {
            GameActivity.this.runOnUiThread(() -> UnityMessenger.startInterstitialDidShow(tag));
        }

        @Override
        public void didClickStartInterstitial(String tag) {
            GameActivity.this.runOnUiThread(() -> UnityMessenger.startInterstitialDidClick(tag));
        }

        @Override
        public void didDisplayStickee(String tag) {
            GameActivity.this.runOnUiThread(() -> UnityMessenger.stickeeDidShow(tag));
        }

        @Override
        public void didClickStickee(String tag) {
            GameActivity.this.runOnUiThread(() -> UnityMessenger.stickeeDidClick(tag));
        }

        @Override
        public void didDisplayBanner(String tag, FGAppItem appItem) {
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.trackImpressionUrl(appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didHideBanner(String tag) {

        }

        @Override
        public void didClickBanner(String tag, FGAppItem appItem) {
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.trackClickUrl(appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didDisplayNative(String tag) {

        }

        @Override
        public void didClickNative(String tag) {

        }

        @Override
        public void didHideNative(String tag) {

        }

        // Allows the more-games feature only for attributed installs. UnityAdjust is checked first
        // and UnityAppsFlyer only when no UnityAdjust implementation is set. A non-empty network
        // that is not organic returns true. An organic install returns true only in debug builds.
        // With neither implementation set, the result is false.
        @Override
        public boolean shouldDisplayMore() {
            if (UnityAdjust.getInstance().getImpl() != null) {
                String network = UnityAdjust.adjustGetAttrNetwork();
                // An attribution network is required
                if (TextUtils.isEmpty(network)) return false;
                if (UnityAdjust.isOrganic()) {
                    if (AppContext.getInstance().isDebug()) return true;
                    return false;
                }
                return true;
            } else if (UnityAppsFlyer.getImpl() != null) {
                String network = UnityAppsFlyer.getAttrNetwork();
                // An attribution network is required
                if (TextUtils.isEmpty(network)) return false;
                if (UnityAppsFlyer.isOrganic()) {
                    if (AppContext.getInstance().isDebug()) return true;
                    return false;
                }
                return true;
            }
            // Without any attribution implementation, more-games is always off.
            return false;
        }

        @Override
        public void didRefreshMore(long currentCount, long targetCount) {
            GameActivity.this.runOnUiThread(() -> UnityMessenger.moreDidRefresh(currentCount, targetCount));
        }

        @Override
        public void didDisplayMore(String tag) {
            GameActivity.this.runOnUiThread(() -> UnityMessenger.moreDidShow(tag));
        }
    };

    @Override
    public void onNetworkInfo(String data) {
        UnityMessenger.onNetworkInfo(data);
    }

    @Override
    public void onIP(String ip, String country, boolean isSuccess) {
        AppContext.crashlyticsLog("query ip status: %b country: %s", isSuccess, country);
        // A non-empty country from the lookup is used and also pushed to UnitySta, the privacy
        // utilities and TA super properties. On an empty result, the device's own country code is
        // used instead and the other services are not updated here.
        if (!TextUtils.isEmpty(country)) {
            mCountryCode = country;
            UnitySta.setCountryCode(country);
            DGPrivacyUtils.setCountryCode(country);
            JSONObject properties = new JSONObject();
            try {
                properties.put("country_code", country);
            } catch (JSONException ignored) {
            }
            TA.setSuperProperties(TALabel.DEFAULT.toString(), properties);
        } else {
            mCountryCode = FGHelper.getCountryCode(this);
        }
        // The crash key and the TA auto-track switch are set after either branch, so they run
        // whether or not the lookup succeeded.
        AppContext.setExceptionCustomKey("country_code", mCountryCode);
        // Enable TA auto track
        TA.enableAutoTrack();

        // Whether the user is in the EEA is decided from the final mCountryCode, which may be the
        // device fallback. The result feeds both Firebase and UnityAdjust.
        boolean isEEAUser = PrivacyUtil.isEEAUser(mCountryCode);
        firebaseGatherDMA(isEEAUser);
        UnityAdjust.gatherDMA(isEEAUser);
    }

    /**
     * Runs only for EEA users when UnityAdjust reports no DMA flag. In that case it turns on
     * Firebase Analytics collection and grants all four consent types. Otherwise Firebase consent
     * is left as it was.
     */
    private void firebaseGatherDMA(boolean isEEAUser) {
        if (isEEAUser && !UnityAdjust.hasDMAFlag()) {
            // Enable Firebase analytics
            AnalyticsFirebase.getInstance().getFirebaseAnalytics().setAnalyticsCollectionEnabled(true);
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            AnalyticsFirebase.getInstance().getFirebaseAnalytics().setConsent(consent);
        }
    }

    @Override
    public String getAdjustId() {
        // Returns an empty string when neither attribution implementation is set, or when the
        // UnityAdjust id is null. When only the UnityAppsFlyer implementation is set, its UID is
        // returned as is.
        String adjustId = "";
        if (UnityAdjust.getInstance().getImpl() != null) {
            adjustId = UnityAdjust.adjustGetAdid();
            if (adjustId == null) adjustId = "";
        } else if (UnityAppsFlyer.getImpl() != null) {
            adjustId = UnityAppsFlyer.getAppsFlyerUID();
        }
        return adjustId;
    }

    public String getCountryCode() {
        // When the lookup has not set a code, this asks FGHelper on every call and does not cache
        // the answer.
        if (TextUtils.isEmpty(mCountryCode)) {
            return FGHelper.getCountryCode(this);
        }
        return mCountryCode;
    }

    @Override
    public void runOnGameThread(Runnable action) {
        // Game-thread work is delegated to the subclass's render-thread runner.
        GameActivity.this.runOnRenderThread(action);
    }

    @Override
    public void onComplete(boolean success, boolean updated) {
        // Only the success flag reaches the game. Whether the values were updated is used for
        // nothing here.
        UnityMessenger.onRemoteConfigSuccess(success);

        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseRemoteConfig", "firebase request: " + success);
        }
    }

    public void requestRemoteConfig() {
        // A new Firebase-backed implementation is installed on every request before fetching. The
        // result returns through onComplete because this activity is the listener.
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        RemoteConfig.fetch(this, this);
    }

    /**
     * This and the cloud and account callbacks that follow pass the service's data string to the
     * matching UnityMessenger method, with no parsing or checks.
     */
    @Override
    public void onCloudAuth(String data) {
        UnityMessenger.onCloudAuth(data);
    }

    @Override
    public void onCloudPullData(String data) {
        UnityMessenger.onCloudPullData(data);
    }

    @Override
    public void onCloudPushData(String data) {
        UnityMessenger.onCloudPushData(data);
    }

    @Override
    public void onCloudPullDeviceData(String data) {
        UnityMessenger.onCloudPullDeviceData(data);
    }

    @Override
    public void onCloudPushDeviceData(String data) {
        UnityMessenger.onCloudPushDeviceData(data);
    }

    @Override
    public void onCloudDeleteAccount(String data) {
        UnityMessenger.onCloudDeleteAccount(data);
    }

    @Override
    public void onCloudCancelDeleteAccount(String data) {
        UnityMessenger.onCloudCancelDeleteAccount(data);
    }

    @Override
    public void onCloudGetAccountStatus(String data) {
        UnityMessenger.onCloudGetAccountStatus(data);
    }

    @Override
    public void onDeviceLogin(String data) {
        UnityMessenger.onDeviceLogin(data);
    }

    @Override
    public void onFacebookLogin(String data) {
        UnityMessenger.onFacebookLogin(data);
    }

    @Override
    public void onBindInfo(String data) {
        UnityMessenger.onBindInfo(data);
    }

    @Override
    public void onDeleteAccount(String data) {
        UnityMessenger.onDeleteAccount(data);
    }

    @Override
    public void onCancelDeleteAccount(String data) {
        UnityMessenger.onCancelDeleteAccount(data);
    }

    @Override
    public void onUploadPlayer(String data) {
        UnityMessenger.onUploadPlayer(data);
    }

    @Override
    public void onDownloadPlayer(String data) {
        UnityMessenger.onDownloadPlayer(data);
    }

    @Override
    public void onDeletePlayer(String data) {
        UnityMessenger.onDeletePlayer(data);
    }
}
