/*
 * Counts full-screen ad impressions and ad revenue and turns thresholds into named events that go
 * to UnityFirebase, UnityAdjust and GrowthEvent. onAppOpen must run first: it sets the static
 * newbieFuncs bit mask, which every other method checks. It also initializes the BuyAdCount,
 * BuyTop and BuyMultiples modules and registers the lifecycle, revenue and display listeners.
 * Impressions increment counters in UserPrefs, revenue builds up under kTopRevenues, and each
 * foreground entry re-checks the module events through onResume.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.ActivityLifecycleCallbacks;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.UserPrefs;
import com.melteno.engage.growth.core.GrowthEvent;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.zenbevio.melteno.sta.BuyAdCount;
import com.zenbevio.melteno.sta.BuyMultiples;
import com.zenbevio.melteno.sta.BuyTop;
import com.zenbevio.melteno.sta.StaDefine;

import java.util.Locale;

public class Legacy {
    private static final String TAG = "GrowthLegacy";

    /**
     * Threshold lists for the per-day counters: an event is sent when the count equals an entry,
     * and counting stops after the last entry.
     */
    private static final int[] haArr = {1, 2, 3, 4, 5};
    private static final int[] fhaArr = {2, 3, 4, 5};
    private static final int[] faArr = {1, 2, 3, 4, 5};
    /**
     * Per-day caps for continuous events, indexed by appOpenDays: day 1 allows 10, day 2 allows
     * 30.
     */
    private static final int[] cont_aArr = {10, 30};
    /**
     * Only days 1 and 2 after install get the per-day counters.
     */
    private static final int nMaxCountingDays = 2;
    /**
     * Example: day 1 with "ha" gives key "day1ha", and the sent event adds the count, as in
     * "day1ha3".
     */
    private static final String kAdCountingFormat = "day%d%s";

    /**
     * The all_* arrays are thresholds for lifetime counters with no day prefix.
     */
    private static final int[] oaArr = {1};
    private static final int[] all_haArr = {1, 2, 3};
    private static final int[] all_faArr = {1, 2, 3};
    private static final int[] all_aArr = {1, 2, 3, 4, 5, 6};
    private static final int[] all_oaArr = {1, 2, 3};

    /**
     * kTopDays holds the last total-day for which the stored revenue was logged. kTopRevenues
     * holds the accumulated ad revenue. kNewbieFunc holds the stored module mask.
     */
    private static final String kTopDays = "top_days";
    private static final String kTopRevenues = "top_revenues";
    private static final String kNewbieFunc = "NewbieFunc";

    // Enabled feature modules, a bit mask of NewbieFunc values
    private static long newbieFuncs = 0;
    /**
     * Thresholds for the lifetime "na" counter, used only when Ad_All is enabled.
     */
    private static final int[] newbie_all_aArr = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 25, 30};

    /**
     * Number of started activities; it reaching 1 marks entry into the foreground.
     */
    private static int numStarted = 0;

    enum NewbieFunc {
        None(0),
        Ad_All(1),
        Ad_NewSta(1 << 1),
        Ad_Ltv(1 << 2),
        Ad_Top(1 << 3),
        Ad_Multiples(1 << 4);

        private final long mValue;


        NewbieFunc(long type) {
            mValue = type;
        }

        public long getValue() {
            return mValue;
        }

        /**
         * Does not depend on the receiver: it ORs every value, 0|1|2|4|8|16 = 31.
         */
        public long getAllType() {
            return None.getValue()
                    | Ad_All.getValue()
                    | Ad_NewSta.getValue()
                    | Ad_Ltv.getValue()
                    | Ad_Top.getValue()
                    | Ad_Multiples.getValue();
        }
    }

    /**
     * In the Unity environment the full mask of 31 is forced and stored. Otherwise the stored mask
     * is read, with 0 (every module off) as the default.
     */
    public static void onAppOpen(boolean isUnityEnv) {
        if (isUnityEnv) {
            UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs = NewbieFunc.None.getAllType());
        } else {
            newbieFuncs = UserPrefs.getLongForKey(kNewbieFunc, 0);
            // Upgrade a stored older feature set to the full current one
            if (newbieFuncs == (NewbieFunc.Ad_All.getValue() | NewbieFunc.Ad_NewSta.getValue() | NewbieFunc.Ad_Ltv.getValue()) && NewbieFunc.None.getAllType() == 31) {
                newbieFuncs = NewbieFunc.None.getAllType();
                UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
            }
        }

        // Each module is initialized only when its bit is set; Ad_All and Ad_Ltv have no init step
        // here.
        if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0) {
            BuyAdCount.getInstance().init();
        }

        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            BuyTop.getInstance().init();
        }

        if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0) {
            BuyMultiples.getInstance().init();
        }

        // When the application context is an Application, onResume runs on each entry into the
        // foreground; otherwise it runs once, right away.
        if (AppContext.getContext() != null) {
            Context context = AppContext.getContext().getApplicationContext();
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        numStarted++;
                        // Android starts the next activity before stopping the previous one, so
                        // moving between activities keeps the count above 0 and does not fire
                        // onResume again.
                        if (numStarted == 1) {
                            // App enters foreground
                            Legacy.onResume(activity);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        numStarted--;
                    }
                });
            } else {
                onResume(context);
            }
        }

        // On each paid revenue, the event switches are updated whatever the mask is. Install days
        // are passed 1-based as open days + 1.
        DGAdMediationManager.INSTANCE.addAdRevenueListener(revenueInfo -> {
            DGLog.d(TAG, "onAdRevenuePaid");
            checkEventSwitch(UnitySta.getAppOpenDays() + 1, UnitySta.getAppTotalDays());

            if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
                // Revenue is added before checkTopEvent, so the check sees the new total.
                addAdRevenues(UnitySta.getAppTotalDays(), revenueInfo.getRevenue());
                checkTopEvent(UnitySta.getAppTotalDays());
            }

            if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0) {
                checkMultiplesEvent();
            }
        });


        DGAdMediationManager.INSTANCE.addAdManagerListener(new DGAdManagerListener() {
            @Override
            public void onSdkInitStart(String sdkName) {

            }

            @Override
            public void onSdkInitComplete(String sdkName) {
            }

            @Override
            public void onAdStartLoad(DGAdType dgAdType, String unitId) {

            }

            @Override
            public void onAdLoaded(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onAdLoadFailed(String unitId, String error) {

            }

            @Override
            public void onBidResponse(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onBidResponseFailure(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onAdDisplayed(DGAdInfo dgAdInfo) {
                // Only full-screen ad types are counted as impressions.
                if (dgAdInfo.getAdType().isFullScreenAd()) {
                    onAdImpression(dgAdInfo);

                }
            }

            @Override
            public void onAdDisplayFailed(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onAdHidden(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onAdClicked(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onUserRewarded(DGAdInfo dgAdInfo, DGAdReward dgAdReward) {

            }

            @Override
            public void onRewardedVideoStarted(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onRewardedVideoCompleted(DGAdInfo dgAdInfo) {

            }
        });
    }

    /**
     * A mask of 0 turns everything off. checkDayX runs first so a new day's revenue event is
     * logged before the module checks.
     */
    private static void onResume(Context context) {
        if (newbieFuncs <= 0)
            return;

        checkDayX();
        checkEventSwitch(UnitySta.getAppOpenDays() + 1, UnitySta.getAppTotalDays());

        if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0) {
            checkNewAdEvent(UnitySta.getHighAdCount(), UnitySta.getMiddleAdCount(), UnitySta.getFsAdCount());
        }

        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            checkTopEvent(UnitySta.getAppTotalDays());
        }

        if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0) {
            checkMultiplesEvent();
        }
    }

    /**
     * checkMultiplesEvent is nested in the Ad_Top branch, so it runs here only when both bits are
     * set.
     */
    public static void setCountryCode(String countryCode) {
        if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
            StaDefine.setCountryCodeSuccess(true);
            BuyTop.getInstance().deserialize();
            checkTopEvent(UnitySta.getAppTotalDays());
            if ((newbieFuncs & NewbieFunc.Ad_Multiples.getValue()) > 0) {
                checkMultiplesEvent();
            }
        }
    }

    /**
     * Lifetime counters apply only to interstitial and rewarded video ads. A single high-grade
     * Facebook subs impression increments "ha", "fa", "oa" and "a".
     */
    private static void onAdImpression(DGAdInfo dgAdInfo) {
        if (dgAdInfo.getAdType() == DGAdType.Interstitial || dgAdInfo.getAdType() == DGAdType.RewardedVideo) {
            if (dgAdInfo.getAdGrade() == DGAdGrade.High) {
                sendEvent("ha", all_haArr);
            }
            if (dgAdInfo.getPlatform() == DGAdPlatform.Facebook) {
                sendEvent("fa", all_faArr);
            }

            if (dgAdInfo.isSubs()) {
                sendEvent("oa", all_oaArr);
            }
            sendEvent("a", all_aArr);
            if (newbieFuncs > 0) {
                //Ad_All
                if ((newbieFuncs & NewbieFunc.Ad_All.getValue()) > 0) {
                    sendEvent("na", newbie_all_aArr);
                }
                //Ad_NewSta
                if ((newbieFuncs & NewbieFunc.Ad_NewSta.getValue()) > 0) {
                    checkEventSwitch(UnitySta.getAppOpenDays() + 1, UnitySta.getAppTotalDays());
                    checkNewAdEvent(UnitySta.getHighAdCount(), UnitySta.getMiddleAdCount(), UnitySta.getFsAdCount());
                }
            }
        }

        int appOpenDays = UnitySta.getAppOpenDays();
        // Days are 1-based: appOpenDays 0 is day 1.
        int day = (appOpenDays + 1);
        // Per-day counting only for the first days after install
        if (day <= nMaxCountingDays) {
            if (dgAdInfo.getAdType() == DGAdType.Interstitial || dgAdInfo.getAdType() == DGAdType.RewardedVideo) {
                if (dgAdInfo.getAdGrade() == DGAdGrade.High) {
                    sendEvent(String.format(Locale.US, kAdCountingFormat, day, "ha"), haArr);
                }
                if (dgAdInfo.getPlatform() == DGAdPlatform.Facebook && dgAdInfo.getAdGrade() == DGAdGrade.High) {
                    sendEvent(String.format(Locale.US, kAdCountingFormat, day, "fha"), fhaArr);
                }
                if (dgAdInfo.getPlatform() == DGAdPlatform.Facebook) {
                    sendEvent(String.format(Locale.US, kAdCountingFormat, day, "fa"), faArr);
                }
                if (dgAdInfo.isSubs()) {
                    sendEvent(String.format(Locale.US, kAdCountingFormat, day, "oa"), oaArr);
                }

                // With nMaxCountingDays equal to the cap array length this always holds, and
                // appOpenDays is the 0-based index. Example: day 2 reads cap 30 and sends "day2a1"
                // through "day2a30".
                if (day <= cont_aArr.length) {
                    sendContinuousEvent(String.format(Locale.US, kAdCountingFormat, day, "a"), cont_aArr[appOpenDays]);
                }
            }
        }
    }

    /**
     * Reads, increments and stores the count, but stops storing once it passes the last (largest)
     * threshold. Example with fhaArr and key "day1fha": the first impression stores 1 and sends
     * nothing; the second stores 2 and sends "day1fha2"; counting stops at 5.
     */
    public static void sendEvent(String prefKey, int[] thresholds) {
        int count = UserPrefs.getIntegerForKey(prefKey, 0);
        count++;
        if (count > thresholds[thresholds.length - 1])
            return;

        UserPrefs.setIntegerForKey(prefKey, count);
        for (int i = 0; i < thresholds.length; i++) {
            if (thresholds[i] == count) {
                sendEvent(String.format(Locale.US, "%s%d", prefKey, count));
                break;
            }
        }
    }

    /**
     * Unlike the threshold version, each count from 1 up to maxCount sends its own event.
     */
    public static void sendContinuousEvent(String prefKey, int maxCount) {
        int count = UserPrefs.getIntegerForKey(prefKey, 0);
        count++;
        if (count > maxCount)
            return;

        UserPrefs.setIntegerForKey(prefKey, count);
        sendEvent(String.format(Locale.US, "%s%d", prefKey, count));
    }

    /**
     * An empty name is skipped; otherwise the same event goes to all three sinks.
     */
    private static void sendEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            UnityFirebase.logEvent(event, null);
            UnityAdjust.trackEventByName(event);
            GrowthEvent.INSTANCE.logEvent(event, null);
            if (AppContext.getInstance().getAppConfig().isDebug()) {
                Log.d(TAG, String.format(Locale.US, "send %s", event));
            }

        }
    }

    //top
    public static void addAdRevenues(int totalDays, double value) {
        // day revenue
        if (totalDays <= BuyTop.staTop[BuyTop.staTop.length - 1]) {
            UnityFirebase.logRevenueEvent(String.format(Locale.US, "day%d_revenue", totalDays), value, "USD");
            checkDayX();
            UserPrefs.setDoubleForKey(kTopRevenues, UserPrefs.getDoubleForKey(kTopRevenues, 0) + value);
        }
        // week1 revenue
        if (StaDefine.isEventAOn()) {
            UnityFirebase.logRevenueEvent("week1_revenue", value, "USD");
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("TopRevenueEvent", "ad revenue: " + value);
            }
        }
    }

    /**
     * Callers pass install days as UnitySta.getAppOpenDays() + 1.
     */
    public static void checkEventSwitch(int installDays, int totalDays) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("NewAdEvent", "安装天数: " + installDays + " 累计天数：" + totalDays);
        }
        StaDefine.updateEventSwitch(installDays, totalDays);
    }

    /**
     * Once per change of total day, logs the cumulative kTopRevenues under the current day's name,
     * then stores that day. The total is never reset here, so it stays cumulative.
     */
    public static void checkDayX() {
        int storeDay = UserPrefs.getIntegerForKey(kTopDays, 0);
        double storeRevenue = UserPrefs.getDoubleForKey(kTopRevenues, 0);
        // Until some revenue is stored, kTopDays is not updated.
        if (storeDay != UnitySta.getAppTotalDays() && storeRevenue > 0) {
            int day = UnitySta.getAppTotalDays();
            if ((newbieFuncs & NewbieFunc.Ad_Top.getValue()) > 0) {
                if (day <= BuyTop.staTop[BuyTop.staTop.length - 1]) {
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.w("TopRevenueEvent", String.format(Locale.US, "day%d revenues: %f", day, storeRevenue));
                    }

                    UnityFirebase.logRevenueEvent(String.format(Locale.US, "day%d_revenue", day), storeRevenue, "USD");
                }
            }

            UserPrefs.setIntegerForKey(kTopDays, day);
        }
    }

    // 上报新市场广告事件的 event
    public static void checkNewAdEvent(int highAdCount, int middleAdCount, int fsAdCount) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("NewAdEvent", "高级广告：" + highAdCount + " 中级广告：" + middleAdCount + " 插屏广告/混合广告：" + fsAdCount);
        }
        // The check runs before the stored data is updated, so it compares against the previous
        // state.
        BuyAdCount.getInstance().checkEvent(highAdCount, middleAdCount, fsAdCount);
        BuyAdCount.getInstance().updateNewAdEventData();
    }

    //判断不同天对应的广告收益是否满足设定事件
    public static void checkTopEvent(int totalDays) {
        double totalRevenues = UserPrefs.getDoubleForKey(kTopRevenues, 0);
        // With no stored revenue, BuyTop is not consulted.
        if (totalRevenues != 0) {
            BuyTop.getInstance().checkEvent(totalDays, totalRevenues);
            BuyTop.getInstance().updateTopList();
        }
    }

    /**
     * Uses UnitySta.getAdRevenue instead of kTopRevenues, and skips when it is zero or negative.
     */
    public static void checkMultiplesEvent() {
        double totalRevenues = UnitySta.getAdRevenue();
        if (totalRevenues <= 0)
            return;
        if (AppContext.getInstance().isEnableLog()) {
            Log.d("BuyMultiples", "totalRevenues: " + totalRevenues);
        }

        BuyMultiples.getInstance().checkEvent(totalRevenues);
        BuyMultiples.getInstance().updateMultiplesList();
    }
}
