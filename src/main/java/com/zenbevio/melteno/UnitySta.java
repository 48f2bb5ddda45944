/*
 * Keeps app-lifetime statistics in UserPrefs: when the device first activated the app and with
 * which version, how many days it has been open, how much ad revenue it has earned, and how many
 * full-screen ads it has shown. onAppOpen is the entry point: it records or reads the activation
 * data, counts today's open, and registers ad-mediation callbacks that feed onAdRevenue and
 * addAdCount. The getters read the same UserPrefs keys, and the day-based ones compare the current
 * time with the stored activation time. Changes to country code, revenue and ad counts are
 * broadcast to registered Listener objects through a single shared static Event.
 */
package com.zenbevio.melteno;

import android.text.format.DateUtils;

import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.Event;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.DateUtil;
import com.melteno.common.util.StringUtil;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdGrade;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySta {
    
    private static final String TAG = "GrowthSdk-Core";
    /**
     * Shared by all static methods, so every listener added here hears country, revenue and
     * ad-count changes.
     */
    private static final Event<Listener> event = new Event<>();
    
    public static void addListener(Listener listener) {
        event.addListener(listener);
    }
    
    public static void removeListener(Listener listener) {
        event.removeListener(listener);
    }
    
    private static long app_launch_time;
    private static boolean firstOpen;
    private static int app_versionCode;
    
    public static boolean isFirstOpen() {
        return firstOpen;
    }
    
    /**
     * True when the version stored at activation equals the version passed to onAppOpen, meaning
     * the running version is the one first activated. Before onAppOpen runs, both values are 0, so
     * this also returns true.
     */
    public static boolean isFirstInstall() {
        return getAppActivateVersionCode() == app_versionCode;
    }
    
    private static final String kAppActivateTime = "device_activate_time";
    private static final String kAppActivateVersionCode = "device_activate_version_code";
    private static final String kAppActivateVersionName = "device_activate_version_name";
    private static final String kAppTotalDays = "app_total_days";
    private static final String kAppOpens = "app_opens";
    private static final String kAppLastOpenTime = "app_last_open_time";
    private static final String kCountryCode = "countryCode";
    private static final String kAdRevenue = "ad_revenue";
    private static final String kAdRevenueFormat = "ad_revenue_%d";
    private static final int nAdRevenueDays = 2;
    private static int sAdRevenueDays = nAdRevenueDays;
    private static boolean sAdRevenueEnabled;
    
    public static boolean isAdRevenueEnabled() {
        return sAdRevenueEnabled;
    }
    
    public static void setAdRevenueEnabled(boolean enabled) {
        sAdRevenueEnabled = enabled;
    }
    
    public static int getAdRevenueDays() {
        return sAdRevenueDays;
    }
    
    public static void setAdRevenueDays(int days) {
        sAdRevenueDays = days;
    }
    
    /**
     * Parses token as a JSON object and returns its integer "id". Returns -1 when the text is not
     * JSON, has no "id", or has an "id" that getInt cannot convert, because all three paths end in
     * the fallback.
     */
    public static int getTokenId(String token) {
        try {
            JSONObject object = new JSONObject(token);
            if (object.has("id")) {
                return object.getInt("id");
            }
        } catch (JSONException ignore) {
        }
        return -1;
    }
    
    /**
     * The activation time is stored as a double, so it is cast back to long. When nothing is
     * stored yet, the current time is returned, which makes getAppOpenDays report 0 before the
     * first onAppOpen.
     */
    public static long getAppActivateTime() {
        long time = (long) UserPrefs.getDoubleForKey(kAppActivateTime, 0);
        return time <= 0 ? System.currentTimeMillis() : time;
    }
    
    public static int getAppActivateVersionCode() {
        return UserPrefs.getIntegerForKey(kAppActivateVersionCode, 0);
    }
    
    public static String getAppActivateVersionName() {
        return UserPrefs.getStringForKey(kAppActivateVersionName, "");
    }
    
    /**
     * Whole days since activation, rounded down. For example, activation 30 hours ago gives 30h /
     * 24h = 1.
     */
    public static int getAppOpenDays() {
        long time = System.currentTimeMillis();
        long activateTime = getAppActivateTime();
        // guard against the clock being set before the activation time
        if (time < activateTime) {
            return 0;
        }
        return (int) ((time - activateTime) / DateUtils.DAY_IN_MILLIS);
    }
    
    /**
     * Counts how many distinct day indices (days since activation) the app was open on, and
     * updates stored state on every call. If the last open fell on index 0 and now is index 1,
     * total goes from 1 to 2 and is saved. Later calls on index 1 then find last_install_duration
     * equal to INSTALL_DURATION and return 2 unchanged.
     */
    public static int getAppTotalDays() {
        final long NOW = System.currentTimeMillis();
        final int INSTALL_DURATION = getAppOpenDays();
        final long ACTIVE_TIME = getAppActivateTime();
        // With no stored last-open time, NOW is used, so the first call gives equal day indices
        // and does not increment; the key is then written below.
        long lastOpenTime = UserPrefs.getLongForKey(kAppLastOpenTime, NOW);
        // guard against the clock being set before the activation time
        if (NOW < ACTIVE_TIME || lastOpenTime < ACTIVE_TIME) {
            return 1;
        }
        
        int last_install_duration = (int) ((lastOpenTime - ACTIVE_TIME) / DateUtils.DAY_IN_MILLIS);
        int total = UserPrefs.getIntegerForKey(kAppTotalDays, 1);
        if (last_install_duration < INSTALL_DURATION) {
            total++;
            UserPrefs.setIntegerForKey(kAppTotalDays, total);
        }
        // 未开放过
        if (lastOpenTime < NOW || !UserPrefs.contains(kAppLastOpenTime)) {
            UserPrefs.setLongForKey(kAppLastOpenTime, NOW);
        }
        return total;
    }
    
    public static int getAppOpenTimesDaily() {
        return UserPrefs.getIntegerForKeyDaily(kAppOpens, 0);
    }
    
    public static long getAppLaunchTime() {
        return app_launch_time;
    }
    
    /**
     * Each call adds a new revenue lambda and a new anonymous manager listener to
     * DGAdMediationManager.INSTANCE.
     */
    public static void onAppOpen(String versionName, int versionCode) {
        app_versionCode = versionCode;
        app_launch_time = System.currentTimeMillis();
        // A stored activation time of 0 or absent marks the first ever open, so activation time,
        // version code and version name are all written together here.
        if (UserPrefs.getDoubleForKey(kAppActivateTime, 0) == 0) {
            firstOpen = true;
            // 第一次激活
            UserPrefs.setDoubleForKey(kAppActivateTime, app_launch_time);
            UserPrefs.setIntegerForKey(kAppActivateVersionCode, app_versionCode);
            UserPrefs.setStringForKey(kAppActivateVersionName, versionName);
        } else {
            firstOpen = false;
            
            // An existing activation with no stored version code gets the current code minus one.
            // isFirstInstall then reports false for it.
            if (getAppActivateVersionCode() == 0) {
                // 将老版本的版本号修改为其前一个版本
                UserPrefs.setIntegerForKey(kAppActivateVersionCode, app_versionCode - 1);
            }
        }
        // Increments a per-day counter, which getAppOpenTimesDaily reads back.
        UserPrefs.addIntegerForKeyDaily(kAppOpens, 1);
    
        DGAdMediationManager.INSTANCE.addAdRevenueListener(info -> {
            DGLog.d(TAG,"onAdRevenuePaid");
            onAdRevenue(info);
        });
        
        DGAdMediationManager.INSTANCE.addAdManagerListener(new DGAdManagerListener() {
            
            @Override
            public void onSdkInitStart(String bidder) {
            
            }
        
            @Override
            public void onSdkInitComplete(String bidder) {
            
            }
        
            @Override
            public void onAdStartLoad(DGAdType adType, String placement) {
            
            }
        
            @Override
            public void onBidResponse(DGAdInfo adInfo) {
            
            }
        
            @Override
            public void onAdLoaded(DGAdInfo adInfo) {
            
            }
        
            @Override
            public void onBidResponseFailure(DGAdInfo adInfo) {
            
            }
        
            // Only full-screen ad types are passed on. addAdCount then counts only Interstitial
            // and RewardedVideo.
            @Override
            public void onAdDisplayed(DGAdInfo adInfo) {
                if (adInfo.getAdType().isFullScreenAd()) {
                    addAdCount(adInfo.getAdType(), adInfo.getAdGrade());
                }
            }
        
            @Override
            public void onAdLoadFailed(String placement, String reason) {
            
            }
        
            @Override
            public void onAdDisplayFailed(DGAdInfo adInfo) {
            
            }
        
            @Override
            public void onAdClicked(DGAdInfo adInfo) {
            
            }
        
            @Override
            public void onAdHidden(DGAdInfo adInfo) {
            
            }
        
            @Override
            public void onRewardedVideoStarted(DGAdInfo adInfo) {
            
            }
        
            @Override
            public void onRewardedVideoCompleted(DGAdInfo adInfo) {
            
            }
        
            @Override
            public void onUserRewarded(DGAdInfo adInfo, DGAdReward reward) {
            
            }
        });
        
        // Only when logging is enabled does this call getAppTotalDays, which also updates the
        // stored total-days and last-open values.
        if (AppContext.getInstance().isEnableLog()) {
            DGLog.i(TAG, StringUtil.format(
                    "app 当前版本号:%s (%d) 安装日期 %s 首次安装版本号:%s (%d) 激活天数:%d 累计天数:%d",
                    versionName,
                    versionCode,
                    DateUtil.formatDate(getAppActivateTime()),
                    getAppActivateVersionName(),
                    getAppActivateVersionCode(),
                    getAppOpenDays() + 1,
                    getAppTotalDays()));
        }
    }
    
    public static String getCountryCode() {
        return UserPrefs.getStringForKey(kCountryCode, "");
    }
    
    /**
     * countryCode must not be null, because equals is called on it. The value is written only when
     * it differs from the stored one, but listeners are notified on every call.
     */
    public static void setCountryCode(String countryCode) {
        DGLog.d(TAG, StringUtil.format("setCountryCode:%s", countryCode));
        if (!countryCode.equals(getCountryCode())) {
            UserPrefs.setStringForKey(kCountryCode, countryCode);
        }
        event.notifyListeners(l -> l.onCountryCodeDidChange(countryCode));
    }
    
    public static double getAdRevenue() {
        return UserPrefs.getDoubleForKey(kAdRevenue, 0);
    }
    
    public static double getAdRevenueOnDay(int day) {
        // Locale.US keeps the day number in ASCII digits whatever the device locale is, so the key
        // always matches the one written in onAdRevenue, for example "ad_revenue_1".
        return UserPrefs.getDoubleForKey(String.format(Locale.US, kAdRevenueFormat, day), 0);
    }
    
    /**
     * Sums the per-day buckets 0 through day - 1. A day of 0 or less returns 0. Buckets at or
     * beyond the tracked day count were never written, so they read as 0.
     */
    public static double getAdRevenuesToDay(int day) {
        double revenue = 0;
        for (int i = 0; i < day; i++) {
            revenue += getAdRevenueOnDay(i);
        }
        return revenue;
    }
    
    /**
     * Does nothing while revenue tracking is disabled, so revenue paid during that time is not
     * added to the lifetime total or to any per-day bucket.
     */
    private static void onAdRevenue(DGAdInfo adInfo) {
        if (!UnitySta.isAdRevenueEnabled()) {
            return;
        }
        
        double adRevenue = adInfo.getRevenue();
        double revenue = UserPrefs.getDoubleForKey(kAdRevenue, 0) + adRevenue;
        UserPrefs.setDoubleForKey(kAdRevenue, revenue);
        int openDays = getAppOpenDays();
        // Per-day buckets exist only for the first getAdRevenueDays days. With the default of 2,
        // revenue on day index 0 or 1 is also added to its bucket, while revenue on day 2 or later
        // goes only into the lifetime total.
        if (openDays < getAdRevenueDays()) {
            String key = String.format(Locale.US, kAdRevenueFormat, openDays);
            double dayRevenue = UserPrefs.getDoubleForKey(key, 0);
            UserPrefs.setDoubleForKey(key, adRevenue + dayRevenue);
        }
        DGLog.d(TAG, StringUtil.format("累计广告收入:%f", revenue));
        event.notifyListeners(l -> l.onAdRevenueDidChange(revenue));
    }
    
    /**
     * Grade counters are cumulative. A High display increments both the high and middle keys, so
     * the middle key counts Middle-or-better displays.
     */
    public static final String kAllFsCount = "interstitial_all_count";
    public static final String kHighFsCount = "interstitial_high_count";
    public static final String kMiddleFsCount = "interstitial_middle_count";
    public static final String kAllRvCount = "rewardedVideo_all_count";
    public static final String kHighRvCount = "rewardedVideo_high_count";
    public static final String kMiddleRvCount = "rewardedVideo_middle_count";
    
    /**
     * Sums interstitial and rewarded-video totals. Displays of other full-screen types are not
     * counted in either total.
     */
    public static int getAllAdCount() {
        return UserPrefs.getIntegerForKey(kAllFsCount, 0) + UserPrefs.getIntegerForKey(kAllRvCount,
                0);
    }
    
    public static int getHighAdCount() {
        return UserPrefs.getIntegerForKey(kHighFsCount, 0) + UserPrefs.getIntegerForKey(kHighRvCount,
                0);
    }
    
    public static int getMiddleAdCount() {
        return UserPrefs.getIntegerForKey(kMiddleFsCount, 0) + UserPrefs.getIntegerForKey(kMiddleRvCount,
                0);
    }
    
    public static int getFsAdCount() {
        return UserPrefs.getIntegerForKey(kAllFsCount, 0);
    }
    
    /**
     * Increments the total for the ad type, then the grade counters for High or Middle. A Low
     * grade counts only toward the total. Listeners are notified even when the ad type matched
     * neither branch.
     */
    private static void addAdCount(DGAdType adType, DGAdGrade adGrade) {
        // In debug builds the real grade is replaced with a random one. Rewarded videos are split
        // evenly between High and Middle. Interstitials use random values 0 to 99: 0 to 33 gives
        // High, 34 to 66 gives Middle, 67 to 99 gives Low.
        if (AppContext.getInstance().isDebug()) {
            int random = new Random().nextInt(100);
            if (Objects.equals(adType, DGAdType.RewardedVideo)) {
                if (random < 50) {
                    adGrade = DGAdGrade.High;
                } else {
                    adGrade = DGAdGrade.Middle;
                }
            } else if (Objects.equals(adType, DGAdType.Interstitial)) {
                if (random <= 33) {
                    adGrade = DGAdGrade.High;
                } else if (random <= 66) {
                    adGrade = DGAdGrade.Middle;
                } else if (random <= 99) {
                    adGrade = DGAdGrade.Low;
                }
            }
            if (adGrade == DGAdGrade.High) {
                DGLog.i(TAG, StringUtil.format("广告类型：%s High", adType));
            }
            if (adGrade == DGAdGrade.Middle) {
                DGLog.i(TAG, StringUtil.format("广告类型：%s Middle", adType));
            }
            if (adGrade == DGAdGrade.Low) {
                DGLog.i(TAG, StringUtil.format("广告类型：%s Low", adType));
            }
        }
        // Each counter is a separate read-then-write on UserPrefs, so the counters are updated one
        // after another rather than as a single step.
        if (adType == DGAdType.Interstitial) {
            UserPrefs.setIntegerForKey(kAllFsCount, UserPrefs.getIntegerForKey(kAllFsCount, 0) + 1);
            if (adGrade == DGAdGrade.High) {
                UserPrefs.setIntegerForKey(
                        kHighFsCount,
                        UserPrefs.getIntegerForKey(kHighFsCount, 0) + 1);
                UserPrefs.setIntegerForKey(
                        kMiddleFsCount,
                        UserPrefs.getIntegerForKey(kMiddleFsCount, 0) + 1);
            } else if (adGrade == DGAdGrade.Middle) {
                UserPrefs.setIntegerForKey(
                        kMiddleFsCount,
                        UserPrefs.getIntegerForKey(kMiddleFsCount, 0) + 1);
            }
        } else if (adType == DGAdType.RewardedVideo) {
            UserPrefs.setIntegerForKey(
                    kAllRvCount,
                    UserPrefs.getIntegerForKey(kAllRvCount, 0) + 1);
            if (adGrade == DGAdGrade.High) {
                UserPrefs.setIntegerForKey(
                        kHighRvCount,
                        UserPrefs.getIntegerForKey(kHighRvCount, 0) + 1);
                UserPrefs.setIntegerForKey(
                        kMiddleRvCount,
                        UserPrefs.getIntegerForKey(kMiddleRvCount, 0) + 1);
            } else if (adGrade == DGAdGrade.Middle) {
                UserPrefs.setIntegerForKey(
                        kMiddleRvCount,
                        UserPrefs.getIntegerForKey(kMiddleRvCount, 0) + 1);
            }
        }
        
        if (AppContext.getInstance().isEnableLog()) {
            DGLog.d(TAG, StringUtil.format(
                    "广告展示次数更新:fs=%d,高fs=%d,中fs=%d,rv=%d,高rv=%d,中rv=%d",
                    UserPrefs.getIntegerForKey(kAllFsCount, 0),
                    UserPrefs.getIntegerForKey(kHighFsCount, 0),
                    UserPrefs.getIntegerForKey(kMiddleFsCount, 0),
                    UserPrefs.getIntegerForKey(kAllRvCount, 0),
                    UserPrefs.getIntegerForKey(kHighRvCount, 0),
                    UserPrefs.getIntegerForKey(kMiddleRvCount, 0)));
        }
        event.notifyListeners(Listener::onAdCountDidChange);
    }
    
    /**
     * Callbacks run through the shared event. onAdRevenueDidChange receives the new lifetime
     * total, not the single payment.
     */
    public interface Listener {
        
        void onCountryCodeDidChange(String countryCode);
        
        void onAdRevenueDidChange(double totalRevenue);
        
        void onAdCountDidChange();
    }
}
