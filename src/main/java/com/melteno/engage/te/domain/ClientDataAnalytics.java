/*
 * Keeps a player's analytics counters (payments, cleared levels, level consumption, ad revenue,
 * and rewarded, interstitial and banner ad displays) in three forms: per-day records, per-week
 * records and running totals. getInstance gives the shared instance, and getDataFromPrefs loads
 * the stored maps, sets and totals once through TeUserPrefs. After that, every record method
 * updates the day entry, the week entry and the total, and hands the changed structure back to
 * TeUserPrefs. addAdListener wires the ad mediation callbacks into those record methods. The many
 * getters read the same state back as totals, the current period's value, the best past period,
 * averages over earlier active periods, and seven-day sums.
 */
package com.melteno.engage.te.domain;

import com.melteno.common.UserPrefs;
import com.melteno.engage.te.model.TEPlayerData;
import com.melteno.engage.te.model.TEPlayerDataTotal;
import com.melteno.engage.te.util.CommonUtils;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 游戏玩家数据埋点
 */

public class ClientDataAnalytics {

    private final String TAG = "TEABTest";

    /**
     * Lazily created by getInstance. The constructor is public, so instances made with new do not
     * share this one's state.
     */
    private static ClientDataAnalytics INSTANCE;

    /**
     * UserPrefs key whose integer getTotalRVCount reads. addPlayerDataByRVCount copies that value
     * into rvWatchTotal.
     */
    public static final String kAllRvCount = "rewardedVideo_all_count";
    /**
     * UserPrefs key whose integer getTotalFSCount reads. addPlayerDataByFSCount copies that value
     * into fsWatchTotal.
     */
    public static final String kAllFsCount = "interstitial_all_count";

    /**
     * Keyed by the value of CommonUtils.getUtcTimestampAtDay. Each TEPlayerData holds that day's
     * sums: pa (pay amount), pn (pay count), cl (cleared levels), lc (level consumption), ar (ad
     * revenue), rw (rewarded views), fw (interstitial views) and bw (banner views).
     */
    private Map<Long, TEPlayerData> playerDailyData = new HashMap<>();  // 玩家日常数据
    /**
     * Same layout as playerDailyData, but keyed by CommonUtils.getUtcTimestampAtWeek, so each
     * entry sums a whole week.
     */
    private Map<Long, TEPlayerData> playerWeeklyData = new HashMap<>(); // 玩家周数据

    /**
     * Running totals. Several fields come in pairs: a plain total and an "Only" twin. The plain
     * total is fed differently (by sync methods or by UserPrefs counters), so the averages read
     * the Only twin when one exists.
     */
    private TEPlayerDataTotal playerDataTotal = new TEPlayerDataTotal();  // 玩家总数据

    /**
     * Distinct day keys recorded by setPlayerActive. Its size is the active-day count and the base
     * of every per-day average.
     */
    private Set<Long> dayTimestamp = new HashSet<>();  // 日时间戳
    /**
     * Distinct week keys recorded by setPlayerActive. Its size is the base of every per-week
     * average.
     */
    private Set<Long> weekTimestamp = new HashSet<>();  // 周时间戳

    /**
     * Becomes true after the first getDataFromPrefs call, so later calls do not replace the
     * in-memory state with the stored copy.
     */
    private boolean isDataFromPrefs = false;

    public ClientDataAnalytics() {
    }

    /**
     * synchronized, so two threads calling at the same time cannot each create an instance. The
     * record and getter methods themselves are not synchronized.
     */
    public static synchronized ClientDataAnalytics getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClientDataAnalytics();
        }
        return INSTANCE;
    }

    /**
     * 数据从UserPrefs获取
     */
    public void getDataFromPrefs() {
        // Returns at once on later calls. Until the first call, the fields hold the empty
        // defaults. Anything recorded before it is replaced in memory when the stored copy is
        // assigned below.
        if (isDataFromPrefs)
            return;
        // 从本地获取数据
        Type playerDataMapType = new TypeToken<Map<Long, TEPlayerData>>() {}.getType();
        // A TypeToken is needed because the generic Map<Long, TEPlayerData> type is erased at
        // runtime. The token carries the full type to the reader so entries come back as
        // TEPlayerData with Long keys.
        playerDailyData = TeUserPrefs.getInstance().getMap("playerDailyData", playerDataMapType);
        playerWeeklyData = TeUserPrefs.getInstance().getMap("playerWeeklyData", playerDataMapType);
        Type playerDataTotalType = new TypeToken<TEPlayerDataTotal>() {}.getType();
        // The totals object is read as one class under the key "playerDataTotal". Every record
        // method writes it back under that same key.
        playerDataTotal = TeUserPrefs.getInstance().getClass("playerDataTotal", playerDataTotalType);
        // When nothing is stored yet, a fresh totals object with default values replaces the null.
        // This lets the record methods dereference playerDataTotal without checks.
        if (playerDataTotal == null) {
            playerDataTotal = new TEPlayerDataTotal();
        }

        Type timestampSetType = new TypeToken<Set<Long>>() {}.getType();
        // Both timestamp sets are read with the same Set<Long> type, under the same keys that
        // setPlayerActive writes.
        dayTimestamp = TeUserPrefs.getInstance().getSet("dayTimestamp", timestampSetType);
        weekTimestamp = TeUserPrefs.getInstance().getSet("weekTimestamp", timestampSetType);
        // Set only after every field is assigned.
        isDataFromPrefs = true;
    }

    /**
     * 记录玩家日、周活
     */
    public void setPlayerActive() {
        // Each key is fetched once here, so the check and the add below use the same value.
        long dayTimestamp = CommonUtils.getUtcTimestampAtDay();
        long weekTimestamp = CommonUtils.getUtcTimestampAtWeek();

        // Non-positive keys are ignored. An already-known day is skipped, so repeated calls on one
        // day keep the set size unchanged and do not rewrite the set. For example, three calls on
        // the same day add one element.
        if (dayTimestamp > 0 && !this.dayTimestamp.contains(dayTimestamp)) {
            this.dayTimestamp.add(dayTimestamp);
            TeUserPrefs.getInstance().putSet("dayTimestamp", this.dayTimestamp);
        }

        // Same rule for weeks. A new day inside an already-seen week grows dayTimestamp but not
        // weekTimestamp.
        if (weekTimestamp > 0 && !this.weekTimestamp.contains(weekTimestamp)) {
            this.weekTimestamp.add(weekTimestamp);
            TeUserPrefs.getInstance().putSet("weekTimestamp", this.weekTimestamp);
        }
    }

    /**
     * 广告添加相关监听器
     */
    public void addAdListener() {
        // Each call registers a new listener object with the mediation manager, and then runs the
        // one-time history sync check below.
        DGAdMediationManager.INSTANCE.addAdManagerListener(new DGAdManagerListener() {
            @Override
            public void onAdDisplayed(DGAdInfo dgAdInfo) {
                // 视频、插屏和Banner广告计数
                if (dgAdInfo.getAdType() == null) {
                    return;
                }
                // Only rewarded video, interstitial and banner displays are counted. Any other ad
                // type falls through without effect, and a null type returns early above.
                if (dgAdInfo.getAdType() == DGAdType.RewardedVideo) {
                    addPlayerDataByRVCount();
                    CommonUtils.debugLog("视频广告计数+1");
                } else if (dgAdInfo.getAdType() == DGAdType.Interstitial) {
                    addPlayerDataByFSCount();
                    CommonUtils.debugLog("插屏广告计数+1");
                } else if (dgAdInfo.getAdType() == DGAdType.Banner) {
                    addPlayerDataByBannerCount();
                    CommonUtils.debugLog("Banner广告计数+1");
                }

            }

            // The remaining callbacks are empty, so clicks, failures, loads, bids, rewards and SDK
            // events change no counter.
            @Override
            public void onAdClicked(DGAdInfo dgAdInfo) {
            }

            @Override
            public void onAdDisplayFailed(DGAdInfo dgAdInfo) {
            }

            @Override
            public void onAdHidden(DGAdInfo dgAdInfo) {
            }

            @Override
            public void onAdLoadFailed(String unitId, String error) {
            }

            @Override
            public void onAdLoaded(DGAdInfo dgAdInfo) {
            }

            @Override
            public void onAdStartLoad(DGAdType dgAdType, String unitId) {

            }

            @Override
            public void onBidResponse(DGAdInfo dgAdInfo) {

            }

            @Override
            public void onBidResponseFailure(DGAdInfo dgAdInfo) {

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

            @Override
            public void onSdkInitStart(String sdkName) {

            }

            @Override
            public void onSdkInitComplete(String sdkName) {

            }
        });

        // 监听广告收入
        DGAdMediationManager.INSTANCE.addAdRevenueListener(new DGAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(DGAdInfo dgAdInfo) {
                // Each paid-revenue event is added to today's and this week's ar and to both
                // revenue totals through addPlayerDataByAdsRevenue.
                double revenue = dgAdInfo.getRevenue();
                addPlayerDataByAdsRevenue(revenue);
                // BigDecimal.toPlainString prints small revenues in full decimal form instead of
                // the scientific notation Double.toString uses below 0.001.
                CommonUtils.debugLog("广告收入" + BigDecimal.valueOf(revenue).toPlainString());
            }
        });
        // 历史广告收入，只同步一次
        double adsRevenue = UserPrefs.getDoubleForKey("ad_revenue", 0.00);
        // The flag starts at 0. The first call adds the history into adsRevenueTotal and sets the
        // flag to 1, so later calls skip the sync. For example, with 2.5 stored, the total gains
        // 2.5 exactly once.
        if (TeUserPrefs.getInstance().getInt("syncAdsRevenueData", 0) == 0) {
            syncAdsRevenueData(adsRevenue);
            CommonUtils.debugLog("历史广告收入" + adsRevenue);
            // Written after the sync. If the sync throws, the flag stays 0 and the next call tries
            // again.
            TeUserPrefs.getInstance().putInt("syncAdsRevenueData", 1);
        }
    }

    /**
     * 玩家付费数据记录
     */
    public void addPlayerDataByPay(float payAmount) {
        // The same amount goes into the current day entry and the current week entry. Each call
        // also writes its map back.
        updateDataByPay(CommonUtils.getUtcTimestampAtDay(), playerDailyData, "playerDailyData", payAmount);
        updateDataByPay(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData, "playerWeeklyData", payAmount);

        // 总常规数据
        TEPlayerDataTotal dataTotal = playerDataTotal;
        // Only payNumTotal and payAmountTotalOnly grow here. payAmountTotal is set separately by
        // syncPaidData, and the pay averages read the Only value.
        dataTotal.setPayNumTotal(dataTotal.getPayNumTotal() + 1);
        dataTotal.setPayAmountTotalOnly(dataTotal.getPayAmountTotalOnly() + payAmount);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 更新日/周付费金额和付费次数
     *
     * @param currData 当前日常/周数据
     * @param key      preferences key标识
     * @param payAmount 本次付费金额
     */
    private void updateDataByPay(long timestamp, Map<Long, TEPlayerData> currData, String key, float payAmount) {
        // Shared shape of every updateDataBy helper: fetch or create the entry for the key, add to
        // one field, put it back, then write the whole map.
        TEPlayerData data;
        if (currData.containsKey(timestamp)) {
            data = currData.get(timestamp);
        } else {
            data = new TEPlayerData();
        }
        // Covers a key that is present but mapped to null, as well as the missing-key branch, so
        // the setter below always has an object.
        if (data == null) {
            data = new TEPlayerData();
        }

        // Adds the amount to the period's pay amount. For example, payments of 3.0 and 1.5 on one
        // day leave pa at 4.5 and pn at 2.
        data.setPa(data.getPa() + payAmount);
        // 付费次数
        data.setPn(data.getPn() + 1);

        // Needed for a newly created entry. For an existing entry it re-stores the same object.
        // The map passed in is the field itself, so the change is visible to the getters at once.
        currData.put(timestamp, data);
        TeUserPrefs.getInstance().putMap(key, currData);
    }

    /**
     * 同步付费数据
     *
     * @param payAmount 付费总值
     */
    public void syncPaidData(float payAmount) {
        // Replaces rather than adds to payAmountTotal, which getTotalPayAmount returns. This
        // method writes nothing to TeUserPrefs. The value is written only when a later record
        // method puts playerDataTotal.
        playerDataTotal.setPayAmountTotal(payAmount);
    }

    /**
     * 玩家通关数据记录
     */
    public void addPlayerDataByClearLevel(int levelNum) {
        // levelNum is added as given, so one call can record several cleared levels at once.
        updateDataByClearLevel(CommonUtils.getUtcTimestampAtDay(), playerDailyData, "playerDailyData", levelNum);
        updateDataByClearLevel(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData, "playerWeeklyData", levelNum);

        // 总常规数据
        TEPlayerDataTotal dataTotal = playerDataTotal;
        // clearLevelTotal is the only clear-level total. The clear-level averages read it
        // directly.
        dataTotal.setClearLevelTotal(dataTotal.getClearLevelTotal() + levelNum);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 更新日/周通关数
     *
     * @param currData 当前日常/周数据
     * @param key      preferences key标识
     * @param levelNum 通关的关卡数
     */
    private void updateDataByClearLevel(long timestamp, Map<Long, TEPlayerData> currData, String key, int levelNum) {
        TEPlayerData data;
        if (currData.containsKey(timestamp)) {
            data = currData.get(timestamp);
        } else {
            data = new TEPlayerData();
        }
        if (data == null) {
            data = new TEPlayerData();
        }
        // A levelNum of 0 still creates an empty entry for the period if none exists.
        data.setCl(data.getCl() + levelNum);
        currData.put(timestamp, data);
        TeUserPrefs.getInstance().putMap(key, currData);
    }

    /**
     * 玩家关卡消耗数据记录
     */
    public void addPlayerDataByLevelConsume(int consumeNum) {
        // consumeNum goes into lc for the current day and week.
        updateDataByLevelConsume(CommonUtils.getUtcTimestampAtDay(), playerDailyData, "playerDailyData", consumeNum);
        updateDataByLevelConsume(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData, "playerWeeklyData", consumeNum);

        // 总常规数据
        TEPlayerDataTotal dataTotal = playerDataTotal;
        // levelConsumeTotal is the single consumption total that the consumption getters read.
        dataTotal.setLevelConsumeTotal(dataTotal.getLevelConsumeTotal() + consumeNum);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 更新日/周关卡消耗数
     *
     * @param currData   当前日常/周数据
     * @param key        preferences key标识
     * @param consumeNum 关卡消耗数
     */
    private void updateDataByLevelConsume(long timestamp, Map<Long, TEPlayerData> currData, String key, int consumeNum) {
        TEPlayerData data;
        if (currData.containsKey(timestamp)) {
            data = currData.get(timestamp);
        } else {
            data = new TEPlayerData();
        }
        if (data == null) {
            data = new TEPlayerData();
        }
        // Adds consumeNum to the period's lc. Like the other helpers, it applies no range check.
        data.setLc(data.getLc() + consumeNum);
        currData.put(timestamp, data);
        TeUserPrefs.getInstance().putMap(key, currData);
    }

    /**
     * 玩家广告收入数据记录
     *
     * @param adsRevenue 本次广告收入
     */
    public void addPlayerDataByAdsRevenue(double adsRevenue) {
        // Called from the revenue listener for each paid event. The revenue is added to day and
        // week ar.
        updateDataByAdsRevenue(CommonUtils.getUtcTimestampAtDay(), playerDailyData, "playerDailyData", adsRevenue);
        updateDataByAdsRevenue(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData, "playerWeeklyData", adsRevenue);

        // 总常规数据
        TEPlayerDataTotal dataTotal = playerDataTotal;
        // adsRevenueTotal also absorbs the one-time history from syncAdsRevenueData, while
        // adsRevenueTotalOnly counts only events recorded here. The revenue averages use the Only
        // value so the history does not inflate them.
        dataTotal.setAdsRevenueTotal(dataTotal.getAdsRevenueTotal() + adsRevenue);
        dataTotal.setAdsRevenueTotalOnly(dataTotal.getAdsRevenueTotalOnly() + adsRevenue);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 更新日/周广告收入
     *
     * @param currData   当前日常/周数据
     * @param key        preferences key标识
     * @param adsRevenue 广告收入
     */
    private void updateDataByAdsRevenue(long timestamp, Map<Long, TEPlayerData> currData, String key, double adsRevenue) {
        TEPlayerData data;
        if (currData.containsKey(timestamp)) {
            data = currData.get(timestamp);
        } else {
            data = new TEPlayerData();
        }
        if (data == null) {
            data = new TEPlayerData();
        }
        // ar is a double, unlike pa, so ad revenue keeps double precision per period.
        data.setAr(data.getAr() + adsRevenue);
        currData.put(timestamp, data);
        TeUserPrefs.getInstance().putMap(key, currData);
    }

    /**
     * 同步广告收入，累加到广告收入总值
     *
     * @param adsRevenue 历史广告收入
     */
    public void syncAdsRevenueData(double adsRevenue) {
        TEPlayerDataTotal dataTotal = playerDataTotal;
        // Only the plain total grows. Daily, weekly and Only figures are untouched, so the history
        // appears in getTotalAdsRevenue but in no per-period getter.
        dataTotal.setAdsRevenueTotal(dataTotal.getAdsRevenueTotal() + adsRevenue);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 玩家视频广告数据记录
     */
    public void addPlayerDataByRVCount() {
        // Called for each rewarded video display from the ad listener.
        updateDataByRVCount(CommonUtils.getUtcTimestampAtDay(), playerDailyData, "playerDailyData");
        updateDataByRVCount(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData, "playerWeeklyData");

        // 总常规数据
        playerDataTotal.setRvWatchTotal(getTotalRVCount());
        TEPlayerDataTotal dataTotal = playerDataTotal;
        // Incremented by exactly one per display. The rewarded-view averages divide using this
        // value.
        dataTotal.setRvWatchTotalOnly(dataTotal.getRvWatchTotalOnly() + 1);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 更新日/周视频广告次数
     *
     * @param currData 当前日常/周数据
     * @param key      preferences key标识
     */
    private void updateDataByRVCount(long timestamp, Map<Long, TEPlayerData> currData, String key) {
        TEPlayerData data;
        if (currData.containsKey(timestamp)) {
            data = currData.get(timestamp);
        } else {
            data = new TEPlayerData();
        }
        if (data == null) {
            data = new TEPlayerData();
        }
        // 视频广告计数
        data.setRw(data.getRw() + 1);
        currData.put(timestamp, data);
        TeUserPrefs.getInstance().putMap(key, currData);
    }

    /**
     * 玩家插屏广告数据记录
     */
    public void addPlayerDataByFSCount() {
        // Called for each interstitial display from the ad listener.
        updateDataByFSCount(CommonUtils.getUtcTimestampAtDay(), playerDailyData, "playerDailyData");
        updateDataByFSCount(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData, "playerWeeklyData");

        // 总常规数据
        playerDataTotal.setFsWatchTotal(getTotalFSCount());
        TEPlayerDataTotal dataTotal = playerDataTotal;
        dataTotal.setFsWatchTotalOnly(dataTotal.getFsWatchTotalOnly() + 1);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 更新日/周插屏广告次数
     *
     * @param currData 当前日常/周数据
     * @param key      preferences key标识
     */
    private void updateDataByFSCount(long timestamp, Map<Long, TEPlayerData> currData, String key) {
        TEPlayerData data;
        if (currData.containsKey(timestamp)) {
            data = currData.get(timestamp);
        } else {
            data = new TEPlayerData();
        }
        if (data == null) {
            data = new TEPlayerData();
        }
        // 插屏广告计数
        data.setFw(data.getFw() + 1);
        currData.put(timestamp, data);
        TeUserPrefs.getInstance().putMap(key, currData);
    }

    /**
     * 玩家banner广告数据记录
     */
    public void addPlayerDataByBannerCount() {
        // Called for each banner display from the ad listener.
        updateDataByBannerCount(CommonUtils.getUtcTimestampAtDay(), playerDailyData, "playerDailyData");
        updateDataByBannerCount(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData, "playerWeeklyData");

        // 总常规数据
        TEPlayerDataTotal dataTotal = playerDataTotal;
        // Banner has a single total with no Only twin. The banner averages read bannerWatchTotal
        // directly.
        dataTotal.setBannerWatchTotal(dataTotal.getBannerWatchTotal() + 1);
        TeUserPrefs.getInstance().putClass("playerDataTotal", playerDataTotal);
    }

    /**
     * 更新日/周banner广告次数
     *
     * @param currData 当前日常/周数据
     * @param key      preferences key标识
     */
    private void updateDataByBannerCount(long timestamp, Map<Long, TEPlayerData> currData, String key) {
        TEPlayerData data;
        if (currData.containsKey(timestamp)) {
            data = currData.get(timestamp);
        } else {
            data = new TEPlayerData();
        }
        if (data == null) {
            data = new TEPlayerData();
        }
        // banner广告计数
        data.setBw(data.getBw() + 1);
        currData.put(timestamp, data);
        TeUserPrefs.getInstance().putMap(key, currData);
    }

    /**
     * 激活天数
     */
    public int getActiveDays() {
        // Counts distinct day keys added by setPlayerActive. Days with records but no
        // setPlayerActive call are not counted.
        return dayTimestamp.size();
    }

    /**
     * 所有付费
     */
    public float getTotalPayAmount() {
        // Returns the value last given to syncPaidData, not the sum of recorded payments.
        return playerDataTotal.getPayAmountTotal();
    }

    /**
     * 日最大
     */
    public float getMaxDailyPayAmount() {
        // The best past day. The current day is excluded, so a large payment today does not show
        // until the day key changes.
        return getMaxPayAmount(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大
     */
    public float getMaxWeeklyPayAmount() {
        return getMaxPayAmount(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大付费（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private float getMaxPayAmount(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Starts at 0, so an empty map or one holding only the current key returns 0. The current
        // key is skipped. For example, entries {yesterday: 5, today: 9} give 5.
        float max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getPa());
        }

        return max;
    }

    /**
     * 激活天数平均付费
     * <p>
     * 分母：激活天数-1
     * 分子：所有付费-今天的付费
     */
    public float getAvgActiveDaysPayAmount() {
        // With zero or one active day there is no earlier day to average over, and the divisor
        // size - 1 would be 0 or negative.
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // Averages over the earlier days only. For example, 3 active days, 30 paid in total and 6
        // today give (30 - 6) / 2 = 12.
        return (playerDataTotal.getPayAmountTotalOnly() - getTodayPayAmount()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均付费
     * <p>
     * 分母：激活周数-1
     * 分子：所有付费-本周的付费
     */
    public float getAvgActiveWeeksPayAmount() {
        // One or zero active weeks returns 0 for the same reason as the daily form.
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // For example, 4 active weeks, 40 paid in total and 10 this week give (40 - 10) / 3 = 10.
        return (playerDataTotal.getPayAmountTotalOnly() - getWeeklyPayAmount()) / (weekTimestamp.size() - 1);
    }

    /**
     * 获取今日付费数据
     */
    public float getTodayPayAmount() {
        // Returns 0 when today has no entry yet or maps to null.
        return getCurrPayAmount(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周付费统计
     */
    public float getWeeklyPayAmount() {
        // Reads this week's pa from the weekly map, with 0 when absent.
        return getCurrPayAmount(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日付费数据
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private float getCurrPayAmount(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        float payAmount = 0;

        // The null check mirrors the one in the update helpers, since a stored key may map to
        // null.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                payAmount = data.getPa();
        }

        return payAmount;
    }

    /**
     * 近7日付费
     */
    public float getRecent7DaysPayAmount() {
        // The day key is taken once so every entry is compared against the same reference day.
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        float payAmount = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Which entries count is decided by CommonUtils.isWithinDays with a span of 7. Their
            // pa values are summed as floats.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                payAmount += data.getPa();
            }
        }

        return payAmount;
    }

    /**
     * 所有付费次数
     */
    public int getTotalPayNum() {
        // Incremented once per addPlayerDataByPay call, whatever the amount.
        return playerDataTotal.getPayNumTotal();
    }

    /**
     * 日最大付费次数
     */
    public int getMaxDailyPayNum() {
        // Best pay count of any past day, with the current day skipped.
        return getMaxPayNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大付费次数
     */
    public int getMaxWeeklyPayNum() {
        return getMaxPayNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大付费次数（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getMaxPayNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Same skip-current and floor-at-0 rule as getMaxPayAmount, applied to pn.
        int max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getPn());
        }

        return max;
    }

    /**
     * 激活天数平均付费次数
     * <p>
     * 分母：激活天数-1
     * 分子：所有付费次数-今天的付费次数
     */
    public float getAvgActiveDaysPayNum() {
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // The cast applies to the int difference before dividing, so the division is done in
        // float. For example, 7 payments in total, 2 today and 3 active days give 5 / 2 = 2.5, not
        // 2.
        return (float) (playerDataTotal.getPayNumTotal() - getTodayPayNum()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均付费次数
     * <p>
     * 分母：激活周数-1
     * 分子：所有付费次数-本周的付费次数
     */
    public float getAvgActiveWeeksPayNum() {
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // Same float division over earlier weeks. For example, (9 - 3) / 4 gives 1.5.
        return (float) (playerDataTotal.getPayNumTotal() - getWeeklyPayNum()) / (weekTimestamp.size() - 1);
    }

    /**
     * 今日付费次数
     */
    public int getTodayPayNum() {
        return getCurrPayNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周付费次数
     */
    public int getWeeklyPayNum() {
        return getCurrPayNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日付费次数
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getCurrPayNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        int payNum = 0;

        // Returns 0 for a missing or null entry.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                payNum = data.getPn();
        }

        return payNum;
    }

    /**
     * 近7日付费次数
     */
    public int getRecent7DaysPayNum() {
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        int num = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Sums pn over the days that CommonUtils.isWithinDays accepts for a span of 7.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                num += data.getPn();
            }
        }

        return num;
    }

    /**
     * 所有通关次数
     */
    public int getTotalClearLevel() {
        // Sum of every levelNum passed to addPlayerDataByClearLevel.
        return playerDataTotal.getClearLevelTotal();
    }

    /**
     * 日最大通关次数
     */
    public int getMaxDailyClearLevel() {
        return getMaxClearLevel(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大通关次数
     */
    public int getMaxWeeklyClearLevel() {
        return getMaxClearLevel(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大通关次数（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getMaxClearLevel(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Same skip-current and floor-at-0 rule, applied to cl.
        int max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getCl());
        }

        return max;
    }

    /**
     * 激活天数平均通关次数
     * <p>
     * 分母：激活天数-1
     * 分子：所有通关-今天的通关
     */
    public float getAvgActiveDaysClearLevel() {
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // For example, 20 clears in total, 5 today and 4 active days give 15 / 3 = 5.0.
        return (float) (playerDataTotal.getClearLevelTotal() - getTodayClearLevel()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均通关次数
     * <p>
     * 分母：激活周数-1
     * 分子：所有通关-本周的通关
     */
    public float getAvgActiveWeeksClearLevel() {
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // The week form subtracts this week's clears and divides by active weeks minus one.
        return (float) (playerDataTotal.getClearLevelTotal() - getWeeklyClearLevel()) / (weekTimestamp.size() - 1);
    }

    /**
     * 今日通关次数
     */
    public int getTodayClearLevel() {
        return getCurrClearLevel(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周通关次数
     */
    public int getWeeklyClearLevel() {
        return getCurrClearLevel(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日通关次数
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getCurrClearLevel(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        int clearLevel = 0;

        // Returns 0 for a missing or null entry.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                clearLevel = data.getCl();
        }
        return clearLevel;
    }

    /**
     * 近7日通关次数
     */
    public int getRecent7DaysClearLevel() {
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        int num = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Sums cl over the days within the seven-day span checked by CommonUtils.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                num += data.getCl();
            }
        }

        return num;
    }

    /**
     * 所有关卡消耗次数
     */
    public int getTotalLevelConsume() {
        // Sum of every consumeNum passed to addPlayerDataByLevelConsume.
        return playerDataTotal.getLevelConsumeTotal();
    }

    /**
     * 日最大关卡消耗次数
     */
    public int getMaxDailyLevelConsume() {
        return getMaxLevelConsume(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大关卡消耗次数
     */
    public int getMaxWeeklyLevelConsume() {
        return getMaxLevelConsume(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大关卡消耗次数（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getMaxLevelConsume(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Same skip-current and floor-at-0 rule, applied to lc.
        int max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getLc());
        }

        return max;
    }

    /**
     * 激活天数平均关卡消耗次数
     * <p>
     * 分母：激活天数-1
     * 分子：所有关卡消耗-今天的关卡消耗
     */
    public float getAvgActiveDaysLevelConsume() {
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // For example, 12 consumed in total, 0 today and 5 active days give 12 / 4 = 3.0.
        return (float) (playerDataTotal.getLevelConsumeTotal() - getTodayLevelConsume()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均关卡消耗次数
     * <p>
     * 分母：激活周数-1
     * 分子：所有关卡消耗-本周的关卡消耗
     */
    public float getAvgActiveWeeksLevelConsume() {
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // The week form subtracts this week's lc before dividing by active weeks minus one.
        return (float) (playerDataTotal.getLevelConsumeTotal() - getWeeklyLevelConsume()) / (weekTimestamp.size() - 1);
    }

    /**
     * 今日关卡消耗次数
     */
    public int getTodayLevelConsume() {
        return getCurrLevelConsume(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周关卡消耗次数
     */
    public int getWeeklyLevelConsume() {
        return getCurrLevelConsume(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日关卡消耗次数
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getCurrLevelConsume(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        int levelConsume = 0;

        // Returns 0 for a missing or null entry.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                levelConsume = data.getLc();
        }
        return levelConsume;
    }

    /**
     * 近7日关卡消耗次数
     */
    public int getRecent7DaysLevelConsume() {
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        int num = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Sums lc over the days that pass the seven-day check.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                num += data.getLc();
            }
        }

        return num;
    }

    /**
     * 所有广告收入
     */
    public double getTotalAdsRevenue() {
        // Includes the one-time historical revenue added by syncAdsRevenueData, so it can exceed
        // the sum of all daily ar values.
        return playerDataTotal.getAdsRevenueTotal();
    }

    /**
     * 日最大广告收入
     */
    public double getMaxDailyAdsRevenue() {
        return getMaxAdsRevenue(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大广告收入
     */
    public double getMaxWeeklyAdsRevenue() {
        return getMaxAdsRevenue(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大广告收入（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private double getMaxAdsRevenue(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Same skip-current rule, applied to ar. The floor of 0 means negative ar values never
        // surface as the maximum.
        double max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getAr());
        }

        return max;
    }

    /**
     * 激活天数平均广告收入
     * <p>
     * 分母：激活天数-1
     * 分子：所有广告收入-今天的广告收入
     */
    public double getAvgActiveDaysAdsRevenue() {
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // Uses adsRevenueTotalOnly so the history is excluded. For example, 1.2 recorded, 0.2
        // today and 3 active days give 0.5.
        return (playerDataTotal.getAdsRevenueTotalOnly() - getTodayAdsRevenue()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均广告收入
     * <p>
     * 分母：激活周数-1
     * 分子：所有广告收入-本周的广告收入
     */
    public double getAvgActiveWeeksAdsRevenue() {
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // Same pattern per week. No cast is needed because every operand is already a double.
        return (playerDataTotal.getAdsRevenueTotalOnly() - getWeeklyAdsRevenue()) / (weekTimestamp.size() - 1);
    }

    /**
     * 今日广告收入
     */
    public double getTodayAdsRevenue() {
        return getCurrAdsRevenue(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周广告收入
     */
    public double getWeeklyAdsRevenue() {
        return getCurrAdsRevenue(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日广告收入
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private double getCurrAdsRevenue(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        double adsRevenue = 0;

        // Returns 0 for a missing or null entry.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                adsRevenue = data.getAr();
        }

        return adsRevenue;
    }

    /**
     * 近7日广告收入
     */
    public double getRecent7DaysAdsRevenue() {
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        double adsRevenue = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Sums ar over the days that pass the seven-day check.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                adsRevenue += data.getAr();
            }
        }

        return adsRevenue;
    }

    /**
     * 所有观看视频次数
     */
    public int getTotalRVCount() {
        // Read straight from UserPrefs under kAllRvCount, not from playerDataTotal, so it reflects
        // whatever maintains that counter.
        return UserPrefs.getIntegerForKey(kAllRvCount, 0);
    }

    /**
     * 日最大观看视频次数
     */
    public int getMaxDailyRVNum() {
        return getMaxRVNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大观看视频次数
     */
    public int getMaxWeeklyRVNum() {
        return getMaxRVNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大观看视频次数（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getMaxRVNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Same skip-current and floor-at-0 rule, applied to rw.
        int max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getRw());
        }

        return max;
    }

    /**
     * 激活天数平均观看视频次数
     * <p>
     * 分母：激活天数-1
     * 分子：所有观看视频次数-今天的观看视频次数
     */
    public float getAvgActiveDaysRVNum() {
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // Uses rvWatchTotalOnly, which counts only displays seen by the listener, so the
        // subtraction of today's rw matches the same source.
        return (float) (playerDataTotal.getRvWatchTotalOnly() - getTodayRVNum()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均观看视频次数
     * <p>
     * 分母：激活周数-1
     * 分子：所有观看视频次数-本周的观看视频次数
     */
    public float getAvgActiveWeeksRVNum() {
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // The week form subtracts this week's rw and divides by active weeks minus one, in float.
        return (float) (playerDataTotal.getRvWatchTotalOnly() - getWeeklyRVNum()) / (weekTimestamp.size() - 1);
    }

    /**
     * 今日观看视频次数
     */
    public int getTodayRVNum() {
        return getCurrRVNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周观看视频次数
     */
    public int getWeeklyRVNum() {
        return getCurrRVNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日观看视频次数
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getCurrRVNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        int num = 0;

        // Returns 0 for a missing or null entry.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                num = data.getRw();
        }

        return num;
    }

    /**
     * 近7日观看视频次数
     */
    public int getRecent7DaysRVNum() {
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        int num = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Sums rw over the days that pass the seven-day check.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                num += data.getRw();
            }
        }

        return num;
    }

    /**
     * 所有观看插屏广告次数
     */
    public int getTotalFSCount() {
        // Read straight from UserPrefs under kAllFsCount, like getTotalRVCount.
        return UserPrefs.getIntegerForKey(kAllFsCount, 0);
    }

    /**
     * 日最大观看插屏广告次数
     */
    public int getMaxDailyFSNum() {
        return getMaxFSNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大观看插屏次数
     */
    public int getMaxWeeklyFSNum() {
        return getMaxFSNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大观看插屏次数（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getMaxFSNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Same skip-current and floor-at-0 rule, applied to fw.
        int max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getFw());
        }

        return max;
    }

    /**
     * 激活天数平均观看插屏次数
     * <p>
     * 分母：激活天数-1
     * 分子：所有插屏次数-今天的插屏次数
     */
    public float getAvgActiveDaysFSNum() {
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // Uses fsWatchTotalOnly, the listener-fed counter, minus today's fw.
        return (float) (playerDataTotal.getFsWatchTotalOnly() - getTodayFSNum()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均观看插屏次数
     * <p>
     * 分母：激活周数-1
     * 分子：所有插屏次数-本周的插屏次数
     */
    public float getAvgActiveWeeksFSNum() {
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // The week form subtracts this week's fw and divides by active weeks minus one, in float.
        return (float) (playerDataTotal.getFsWatchTotalOnly() - getWeeklyFSNum()) / (weekTimestamp.size() - 1);
    }

    /**
     * 今日观看插屏次数
     */
    public int getTodayFSNum() {
        return getCurrFSNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周观看插屏次数
     */
    public int getWeeklyFSNum() {
        return getCurrFSNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日观看插屏次数
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getCurrFSNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        int num = 0;

        // Returns 0 for a missing or null entry.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                num = data.getFw();
        }

        return num;
    }

    /**
     * 近7日观看插屏次数
     */
    public int getRecent7DaysFSNum() {
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        int num = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Sums fw over the days that pass the seven-day check.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                num += data.getFw();
            }
        }

        return num;
    }

    /**
     * 所有观看Banner广告次数
     */
    public int getTotalBannerCount() {
        // Incremented once per banner display in addPlayerDataByBannerCount, with no UserPrefs
        // mirror.
        return playerDataTotal.getBannerWatchTotal();
    }

    /**
     * 日最大观看Banner广告次数
     */
    public int getMaxDailyBannerNum() {
        return getMaxBannerNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周最大观看Banner广告次数
     */
    public int getMaxWeeklyBannerNum() {
        return getMaxBannerNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 计算激活日最大观看Banner广告次数（不含当前时间戳）
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getMaxBannerNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        // Same skip-current and floor-at-0 rule, applied to bw.
        int max = 0;
        for (Map.Entry<Long, TEPlayerData> entry : currData.entrySet()) {
            long timestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            if (timestamp == currTimeStamp) {
                continue;
            }
            max = Math.max(max, data.getBw());
        }

        return max;
    }

    /**
     * 激活天数平均观看Banner次数
     * <p>
     * 分母：激活天数-1
     * 分子：所有Banner次数-今天的Banner次数
     */
    public float getAvgActiveDaysBannerNum() {
        if (dayTimestamp.size() <= 1) {
            return 0;
        }
        // For example, 10 banner views in total, 4 today and 3 active days give 6 / 2 = 3.0.
        return (float) (playerDataTotal.getBannerWatchTotal() - getTodayBannerNum()) / (dayTimestamp.size() - 1);
    }

    /**
     * 激活周数平均观看Banner次数
     * <p>
     * 分母：激活周数-1
     * 分子：所有Banner次数-本周的Banner次数
     */
    public float getAvgActiveWeeksBannerNum() {
        if (weekTimestamp.size() <= 1) {
            return 0;
        }
        // The week form subtracts this week's bw and divides by active weeks minus one, in float.
        return (float) (playerDataTotal.getBannerWatchTotal() - getWeeklyBannerNum()) / (weekTimestamp.size() - 1);
    }

    /**
     * 今日观看Banner次数
     */
    public int getTodayBannerNum() {
        return getCurrBannerNum(CommonUtils.getUtcTimestampAtDay(), playerDailyData);
    }

    /**
     * 周观看Banner次数
     */
    public int getWeeklyBannerNum() {
        return getCurrBannerNum(CommonUtils.getUtcTimestampAtWeek(), playerWeeklyData);
    }

    /**
     * 提取日观看Banner次数
     *
     * @param currTimeStamp 当前指定日时间戳
     * @param currData      所求日数据
     */
    private int getCurrBannerNum(long currTimeStamp, Map<Long, TEPlayerData> currData) {
        int num = 0;

        // Returns 0 for a missing or null entry.
        if (currData.containsKey(currTimeStamp)) {
            TEPlayerData data = currData.get(currTimeStamp);
            if (data != null)
                num = data.getBw();
        }
        return num;
    }

    /**
     * 近7日观看Banner次数
     */
    public int getRecent7DaysBannerNum() {
        long todayTimestamp = CommonUtils.getUtcTimestampAtDay();
        int num = 0;
        for (Map.Entry<Long, TEPlayerData> entry : playerDailyData.entrySet()) {
            long currTimestamp = entry.getKey();
            TEPlayerData data = entry.getValue();
            // Sums bw over the days that pass the seven-day check.
            if (CommonUtils.isWithinDays(todayTimestamp, currTimestamp, 7L)) {
                num += data.getBw();
            }
        }

        return num;
    }

}
