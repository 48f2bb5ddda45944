/*
 * Hosts the Unity player inside GameActivity. The player is the content view, gets the activity's
 * lifecycle, focus and intent events, and runs render-thread work queued through GameActivity. Ads
 * and AppsFlyer's DMA status wait for onIP, whose country decides the EEA check.
 */
package com.ixnotia.android.unity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenrezo.GameActivity;
import com.melteno.appsflyerhelper.DGAppsFlyerHelper;
import com.melteno.common.util.PrivacyUtil;
import com.melteno.common.util.Util;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.iap.googleplay.UnityIapImpl;
import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity. It shows the Unity player's view, hands render-thread work to the player and starts
 * billing; ads start once the IP answer has given the country.
 */
public class UnityPlayerActivity extends GameActivity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The player exists before super.onCreate, so getContentView and runOnRenderThread already
        // have it if the base class calls them during its own onCreate.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        super.onCreate(savedInstanceState);
        // Billing starts only when this activity is the task root, so an instance opened on top of
        // an existing task does not start it.
        if (isTaskRoot()) {
            initIap(new UnityIapImpl());
        }
    }

    @Override
    public void onIP(String ip, String country, boolean isSuccess) {
        super.onIP(ip, country, isSuccess);
        // AppsFlyer starts once its DMA choice is known, which the country decides.
        DGAppsFlyerHelper.INSTANCE.setDMAStatus(this, PrivacyUtil.isEEAUser(getCountryCode()));
        // Ad unit ids and eCPM come from manifest meta-data; an empty eCPM entry becomes 0 and,
        // e.g., "1.5" becomes 1.5, paired with currency USD.
        String ecpm = Util.getMetaData("com.melteno.ad.ecpm");
        initAd(new DGAdManager(DGAdMedian.GoogleAdManager, Util.getMetaData("com.melteno.ad.banner"),
                        Util.getMetaData("com.melteno.ad.interstitial"), Util.getMetaData("com.melteno.ad.rewarded")),
                new DGAdSettings(TextUtils.isEmpty(ecpm) ? 0 : Double.parseDouble(ecpm), "USD"));
    }

    @Override
    protected ViewGroup getContentView() {
        return mUnityPlayer;
    }

    @Override
    protected void runOnRenderThread(Runnable action) {
        mUnityPlayer.queueGLThreadEvent(action);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // The player is torn down before super.onDestroy, the reverse of onCreate, where it was
        // made first.
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
