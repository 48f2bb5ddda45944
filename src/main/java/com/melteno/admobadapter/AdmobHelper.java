/*
 * Pulls the AdMob ad objects out of an AppLovin MAX ad by reflection. getAdmobMAXAdapter reads a
 * private field of the MaxAd's implementation class, then a private field of that value, to reach
 * the GoogleMediationAdapter. Each getter then reads one private field of that adapter by name.
 * Every lookup failure is printed and kills the process when AppContext reports a debug build;
 * otherwise it yields null, so callers must handle null from every method.
 */
package com.melteno.admobadapter;

import android.os.Process;

import com.applovin.impl.mediation.g_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.melteno.common.AppContext;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;

public class AdmobHelper {

    // Reads the Google mediation adapter out of AppLovin's internal ad object by reflection
    public static GoogleMediationAdapter getAdmobMAXAdapter(MaxAd maxAd){
        // Stays null unless every reflective step below succeeds.
        GoogleMediationAdapter googleMediationAdapter = null;
        try{
            // The class is found by its string name, so maxAd must be an instance of it for
            // fieldO.get to read the field.
            Class<?> adImplClass = Class.forName("com.applovin.impl.fe");
            Field fieldO = adImplClass.getDeclaredField("o");
            fieldO.setAccessible(true);
            g_2 maxAdapterListener = (g_2) fieldO.get(maxAd);
            Field googleMediationAdapterField = g_2.class.getDeclaredField("g");
            googleMediationAdapterField.setAccessible(true);
            googleMediationAdapter = (GoogleMediationAdapter) googleMediationAdapterField.get(maxAdapterListener);
        }catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e){
            e.printStackTrace();
            // Debug builds stop here, so a changed SDK field layout shows up at once. Other builds
            // fall through and return null.
            if (AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
        }
        return googleMediationAdapter;
    }

    public static AdView getBannerAdView(MaxAd maxAd){
        GoogleMediationAdapter googleMediationAdapter = getAdmobMAXAdapter(maxAd);
        // A null adapter ends the lookup early, and the caller gets the same null as for a missing
        // field.
        if (googleMediationAdapter == null) return null;
        AdView adView = null;
        try{
            // The field is looked up on GoogleMediationAdapter itself, by the exact name adView.
            Field adViewField = GoogleMediationAdapter.class.getDeclaredField("adView");
            adViewField.setAccessible(true);
            adView = (AdView)adViewField.get(googleMediationAdapter);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
        }
        // Whatever the adapter holds is returned as is, so null is possible even when the lookup
        // succeeds.
        return adView;
    }

    /**
     * Same two-stage lookup as getBannerAdView, reading the nativeAd field instead.
     */
    public static NativeAd getNativeAd(MaxAd maxAd){
        GoogleMediationAdapter googleMediationAdapter = getAdmobMAXAdapter(maxAd);
        if (googleMediationAdapter == null) return null;
         NativeAd nativeAd = null;
        try{
            Field nativeAdField = GoogleMediationAdapter.class.getDeclaredField("nativeAd");
            nativeAdField.setAccessible(true);
            nativeAd = (NativeAd)nativeAdField.get(googleMediationAdapter);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
        }
        return nativeAd;
    }

    /**
     * Same two-stage lookup, reading the interstitialAd field; null on any failure.
     */
    public static InterstitialAd getInterstitialAd(MaxAd maxAd){
        GoogleMediationAdapter googleMediationAdapter = getAdmobMAXAdapter(maxAd);
        if (googleMediationAdapter == null) return null;
        InterstitialAd interstitialAd = null;
        try{
            Field interstitialAdField = GoogleMediationAdapter.class.getDeclaredField("interstitialAd");
            interstitialAdField.setAccessible(true);
            interstitialAd = (InterstitialAd)interstitialAdField.get(googleMediationAdapter);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
        }
        return interstitialAd;
    }

    /**
     * Same two-stage lookup, reading the rewardedAd field; null on any failure.
     */
    public static RewardedAd getRewardedAd(MaxAd maxAd){
        GoogleMediationAdapter googleMediationAdapter = getAdmobMAXAdapter(maxAd);
        if (googleMediationAdapter == null) return null;
        RewardedAd rewardedAd = null;
        try{
            Field rewardedAdField = GoogleMediationAdapter.class.getDeclaredField("rewardedAd");
            rewardedAdField.setAccessible(true);
            rewardedAd = (RewardedAd)rewardedAdField.get(googleMediationAdapter);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
            if (AppContext.getInstance().isDebug()){
                Process.killProcess(Process.myPid());
            }
        }
        return rewardedAd;
    }

}
