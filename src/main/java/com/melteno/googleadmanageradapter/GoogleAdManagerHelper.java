/*
 * Pulls Google Ad Manager SDK objects out of an AppLovin MAX mediation setup by reading non-public
 * fields through reflection. getGamMAXAdapter resolves the mediation adapter behind a MaxAd. Its
 * result is what the four getters take to read the stored banner view, native, interstitial or
 * rewarded ad. Every method returns null when a field or class lookup fails. In debug builds the
 * same failure kills the process, so a renamed field shows up at once instead of as a silent null.
 */
package com.melteno.googleadmanageradapter;

import com.applovin.impl.mediation.g_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.melteno.common.AppContext;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;

public class GoogleAdManagerHelper {
    /**
     * Follows two private fields. It reads "o" from the ad, casts that to g_2, then reads its "g"
     * field and casts that to the adapter. Because "o" is declared on com.applovin.impl.fe, the ad
     * must be an instance of that class. Otherwise Field.get throws IllegalArgumentException,
     * which this catch does not handle, and a failed cast throws ClassCastException, which also
     * propagates.
     */
    public static GoogleAdManagerMediationAdapter getGamMAXAdapter(MaxAd ad){
        GoogleAdManagerMediationAdapter adapter = null;
        try {
            Class<?> adImplClass = Class.forName("com.applovin.impl.fe");
            Field fieldO = adImplClass.getDeclaredField("o");
            // setAccessible is required because the field is not public; without it Field.get
            // throws IllegalAccessException.
            fieldO.setAccessible(true);
            g_2 maxAdapterListener = (g_2) fieldO.get(ad);
            Field gField = g_2.class.getDeclaredField("g");
            gField.setAccessible(true);
            adapter = (GoogleAdManagerMediationAdapter) gField.get(maxAdapterListener);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
            // In release builds execution continues and null is returned, so callers must
            // null-check the adapter before passing it to the getters below.
            if(AppContext.getInstance().isDebug()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        return adapter;
    }

    /**
     * Returns whatever the private "adView" field holds, which may itself be null. A null adapter
     * makes Field.get throw NullPointerException, which is not caught.
     */
    public static AdManagerAdView getBannerAdView(GoogleAdManagerMediationAdapter adapter){
        AdManagerAdView adView = null;
        try {
            Class<?> gamMediationAdapterClass = GoogleAdManagerMediationAdapter.class;
            Field gamMediationAdapterAdViewField = gamMediationAdapterClass.getDeclaredField("adView");
            gamMediationAdapterAdViewField.setAccessible(true);
            adView = (AdManagerAdView) gamMediationAdapterAdViewField.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if(AppContext.getInstance().isDebug()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        return adView;
    }

    /**
     * Reads the private "nativeAd" field. It shares the null and debug-kill behaviour of
     * getBannerAdView.
     */
    public static NativeAd getNativeAd(GoogleAdManagerMediationAdapter adapter){
        NativeAd nativeAd = null;
        try {
            Class<?> gamMediationAdapterClass = GoogleAdManagerMediationAdapter.class;
            Field gamMediationAdapterNativeAdField = gamMediationAdapterClass.getDeclaredField("nativeAd");
            gamMediationAdapterNativeAdField.setAccessible(true);
            nativeAd = (NativeAd) gamMediationAdapterNativeAdField.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if(AppContext.getInstance().isDebug()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        return nativeAd;
    }

    /**
     * Reads the private "interstitialAd" field. It shares the null and debug-kill behaviour of
     * getBannerAdView.
     */
    public static AdManagerInterstitialAd getInterstitialAd(GoogleAdManagerMediationAdapter adapter){
        AdManagerInterstitialAd interstitialAd = null;
        try {
            Class<?> gamMediationAdapterClass = GoogleAdManagerMediationAdapter.class;
            Field gamMediationAdapterInterstitialAdField = gamMediationAdapterClass.getDeclaredField("interstitialAd");
            gamMediationAdapterInterstitialAdField.setAccessible(true);
            interstitialAd = (AdManagerInterstitialAd) gamMediationAdapterInterstitialAdField.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if(AppContext.getInstance().isDebug()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        return interstitialAd;
    }

    /**
     * Reads the private "rewardedAd" field. It shares the null and debug-kill behaviour of
     * getBannerAdView.
     */
    public static RewardedAd getRewardAd(GoogleAdManagerMediationAdapter adapter){
        RewardedAd rewardedAd = null;
        try {
            Class<?> gamMediationAdapterClass = GoogleAdManagerMediationAdapter.class;
            Field gamMediationAdapterRewardedAdField = gamMediationAdapterClass.getDeclaredField("rewardedAd");
            gamMediationAdapterRewardedAdField.setAccessible(true);
            rewardedAd = (RewardedAd) gamMediationAdapterRewardedAdField.get(adapter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            if(AppContext.getInstance().isDebug()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        return rewardedAd;
    }
}
