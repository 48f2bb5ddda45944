package com.dralerix.melteno.template;

/**
 * The game's calls that the hosting activity answers: ads, the house interstitial, purchases and the game thread.
 */
public interface GameHandlerInterface {
    void hideBanner();

    void showBanner(String posId, boolean isTop);

    void showInterstitialAd(String tag, String position);

    boolean isInterstitialAdReady(String tag);

    void showAdWithPlatforms(String tag, String platforms, long interval);

    boolean isAdWithPlatformsReady(String tag, long interval);

    boolean isRewardVideoReady();

    void showRewardVideo(String posId);

    void setWillShowRewardInterstitial(boolean willShow);

    void initSdk();

    void onIabPurchaseFinished(String sku);

    boolean hasMeltenoInterstitial();

    void showMeltenoInterstitial(String tag);

    void showExitConfirmDlg();

    String getAdjustId();

    void runOnGameThread(Runnable action);
}
