package com.raldefen.android.common.support;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's ad calls: the banner in the given layout, interstitials, rewarded videos and
 * interstitials limited to some platforms through the mediation, and the house interstitial through
 * the game show. View work runs on the UI thread.
 */
public class ADSupport {
    private static final String TAG = "ADSupport";
    private static final ADSupport sInstance = new ADSupport();

    private Context mContext;
    private RelativeLayout mBannerLayout;
    private DGAdManagerListener mAdListener;
    /** Uptime of the last show of an ad with platforms, per tag. */
    private final Map<String, Long> mLastShown = new HashMap<>();

    public static ADSupport getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setBannerContentLayout(RelativeLayout layout) {
        mBannerLayout = layout;
    }

    /** The listener replaces the one set before. */
    public void setAdListener(DGAdManagerListener listener) {
        if (mAdListener != null) DGAdMediationManager.INSTANCE.removeAdManagerListener(mAdListener);
        mAdListener = listener;
        if (listener != null) DGAdMediationManager.INSTANCE.addAdManagerListener(listener);
    }

    public void initAd(Activity activity, DGAdManager adManager, DGAdSettings adSettings) {
        mContext = activity;
        DGAdMediationManager.INSTANCE.initAd(activity, adManager, adSettings);
    }

    /** The banner layout goes to the top or bottom, centred, and the banner is shown in it. */
    public void showBanner(String posId, boolean isTop) {
        runOnUiThread(() -> {
            if (mBannerLayout == null) return;
            if (mBannerLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBannerLayout.getLayoutParams();
                lp.removeRule(isTop ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mBannerLayout.setLayoutParams(lp);
            }
            mBannerLayout.setVisibility(View.VISIBLE);
            DGAdMediationManager.INSTANCE.showBanner(mBannerLayout, posId);
        });
    }

    public void hideBanner() {
        runOnUiThread(() -> {
            if (mBannerLayout != null) mBannerLayout.setVisibility(View.GONE);
            DGAdMediationManager.INSTANCE.hideBanner();
        });
    }

    public boolean isGameInterstitialAdReady(String tag) {
        return DGAdMediationManager.INSTANCE.isReady(DGAdType.Interstitial);
    }

    /** An interstitial that is not ready is skipped. */
    public void showInterstitialAd(String tag, String position) {
        if (!isGameInterstitialAdReady(tag)) {
            DGAdLog.INSTANCE.d(TAG, "interstitial not ready: " + tag);
            return;
        }
        DGAdMediationManager.INSTANCE.showAd(DGAdType.Interstitial, tag);
    }

    /** Ready when an interstitial is loaded and interval seconds have passed since this tag's last show. */
    public boolean isAdWithPlatformsReady(String tag, long interval) {
        Long last = mLastShown.get(tag);
        return isGameInterstitialAdReady(tag)
                && (last == null || SystemClock.uptimeMillis() - last >= interval * 1000);
    }

    /**
     * platforms is a DGAdPlatform value mask in decimal (e.g. "5" for Admob and GoogleAdManager);
     * the ready interstitial is shown only when its platform is in it.
     */
    public void showAdWithPlatforms(String tag, String platforms, long interval) {
        long mask;
        try {
            mask = Long.parseLong(platforms.trim());
        } catch (RuntimeException e) {
            DGAdLog.INSTANCE.w(TAG, "bad platforms: " + platforms);
            return;
        }
        DGAdInfo ad = DGAdMediationManager.INSTANCE.getReadyAd(DGAdType.Interstitial);
        DGAdPlatform platform = ad == null ? null : ad.getPlatform();
        if (!isAdWithPlatformsReady(tag, interval) || platform == null || !platform.isHit(mask)) return;
        mLastShown.put(tag, SystemClock.uptimeMillis());
        DGAdMediationManager.INSTANCE.showAd(DGAdType.Interstitial, tag);
    }

    public boolean isRewardVideoReady() {
        return DGAdMediationManager.INSTANCE.isReady(DGAdType.RewardedVideo);
    }

    /** A video that is not loaded reaches the listener as a display failure. */
    public void showRewardVideo(String posId) {
        DGAdMediationManager.INSTANCE.showAd(DGAdType.RewardedVideo, posId);
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShow.setDelegate(delegate);
    }

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial();
    }

    public void showMeltenoInterstitial(String tag) {
        MeltenoGameShow.showInterstitial(tag);
    }

    private void runOnUiThread(Runnable action) {
        if (Looper.myLooper() != Looper.getMainLooper() && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(action);
        } else {
            action.run();
        }
    }
}
