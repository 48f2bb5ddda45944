/*
 * Scales ad revenue reported by the ad mediation manager by configurable deduction rates before
 * forwarding it to Adjust. init stores the country code once and registers a revenue listener. For
 * each ad revenue event the listener sends an ad revenue record, then a custom revenue event if
 * that event's token is configured in the app meta-data. Each rate is looked up from the remote
 * game settings, first under a country-suffixed key and then under a global key, and clamped so
 * that out-of-range values mean no deduction.
 */
package com.ixnotia.android;

import com.degoo.diguogameshow.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.util.StringUtil;
import com.melteno.common.util.Util;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdInfo;
import com.zenbevio.melteno.UnityAdjust;

import java.util.Locale;

public class GrowthHelper {

    public static final String VERSION = "0.1.0";

    public static final String TAG = "GrowthSdk-IAA";
    /**
     * 内置广告变现深度事件, 在 adjust 中需要以此为名称创建事件. 例如:
     * <pre>
     *     <meta-data android:name="com.melteno.adjust.event.iaa_revenue" android:value="event_token"/>
     * </pre>
     *
     * @see #kIaaRevenueDeductionRate
     */
    private static final String kIaaEventName = "com.melteno.adjust.event.iaa_revenue";

    /**
     * 广告变现深度折损率，按国家做区分.
     *
     * <pre>
     *      dr_ad_revenue_{uni_country_code}, 每个国家设置固定的折损率
     *      dr_ad_revenue, 折损率服务器不下发时的默认值
     * </pre>
     *
     * <p>
     * 说明:
     * <ol>
     * <li>以 uni_country_code 小写作为后缀, 标识特定国家的折损率。</li>
     * <li>没有特定国家的折损率时, 使用默认折损率，没有默认折损率 dr_ad_revenue，则使用原值</li>
     * <li>折损率的取值范围 [0,1]，没有配置正确值时，使用原值</li>
     * </ol>
     */
    private static final String kAdRevenueDeductionRate = "dr_ad_revenue";
    /**
     * 变现深度折损率，按国家做区分.
     *
     * <pre>
     *      dr_iaa_revenue_{uni_country_code}, 每个国家设置固定的折损率
     *      dr_iaa_revenue, 折损率服务器不下发时的默认值
     * </pre>
     *
     * <p>
     * 说明:
     * <ol>
     * <li>以 uni_country_code 小写作为后缀, 标识特定国家的折损率。</li>
     * <li>没有特定国家的折损率时, 使用默认折损率，没有默认折损率 dr_iaa_revenue，则使用原值</li>
     * <li>折损率的取值范围 [0,1]，没有配置正确值时，使用原值</li>
     * </ol>
     */
    private static final String kIaaRevenueDeductionRate = "dr_iaa_revenue";
    /**
     * Country code used as the lowercase key suffix by the rate lookups. Only init sets it, so the
     * rate getters need init to have run first.
     */
    private static String sCountryCode;
    /**
     * Makes init run once; later calls are ignored, including the country code they pass.
     */
    private static boolean sInitialized;

    public static void init(String countryCode) {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        sCountryCode = countryCode;

        DGLog.i(TAG, StringUtil.format("init: version=%s country=%s", VERSION, countryCode));

        DGAdMediationManager.INSTANCE.addAdRevenueListener(adInfo -> {
            // 深度折损
            float rate = getAdRevenueDeductionRate();
            // A rate of 1 means no deduction. Below 1, a copy is built with eCPM and revenue
            // multiplied by the rate and every other field passed through, e.g. revenue 0.5 at
            // rate 0.8 is reported as 0.4. A null revenue stays null.
            if (rate < 1.0f) {
                DGAdInfo deductedAdInfo = new DGAdInfo(
                        adInfo.getPlatform(), adInfo.getNetworkName(), adInfo.getAdType(), adInfo.getAdGrade(),
                        adInfo.getEcpm() * rate, adInfo.getRevenue() == null ? null : adInfo.getRevenue() * rate, adInfo.getRevenuePrecision(),
                        adInfo.getCurrency(), adInfo.getResponseId(), adInfo.getUnitId(), adInfo.getNetworkUnitId(),
                        adInfo.getAdMedian(), adInfo.getToken(), adInfo.getTransactionId(), adInfo.getAdReviewCreativeId(),
                        adInfo.getAdWaterfallTestName(), adInfo.getCreativeId(), adInfo.getAdDspName(), adInfo.getAdDspId(),
                        adInfo.getResponseExtras(), adInfo.isSubs()
                );

                DGLog.i(TAG, StringUtil.format("trackAdRevenue: %f by deduction %f", deductedAdInfo.getRevenue(), rate));
                UnityAdjust.trackAdRevenue(deductedAdInfo);
            } else {
                DGLog.i(TAG, StringUtil.format("trackAdRevenue: %f", adInfo.getRevenue()));
                UnityAdjust.trackAdRevenue(adInfo);
            }

            // The token is read on each event. If it is missing or empty the listener stops here,
            // after the ad revenue record has already been sent.
            String iaaEventToken = Util.getMetaData(kIaaEventName);
            if (iaaEventToken == null || iaaEventToken.isEmpty()) {
                DGLog.e(TAG, kIaaEventName + " 事件token 未配置!");
                return;
            }

            float iaaRate = getIaaRevenueDeductionRate();
            // With no deduction, or with no revenue value, the raw revenue (possibly null) is sent
            // unchanged. Only a present revenue with a rate below 1 is scaled.
            if (!(iaaRate < 1.0f) || adInfo.getRevenue() == null) {
                DGLog.i(TAG, StringUtil.format("track %s: %f", kIaaEventName, adInfo.getRevenue()));
                UnityAdjust.adjustTrackEventRevenue(iaaEventToken, adInfo.getRevenue(), adInfo.getCurrency(), null);
            } else {
                double revenue = adInfo.getRevenue() * iaaRate;
                DGLog.i(TAG, StringUtil.format("track %s: %f by deduction %f", kIaaEventName, revenue, iaaRate));
                UnityAdjust.adjustTrackEventRevenue(iaaEventToken, revenue, adInfo.getCurrency(), null);
            }
        });
    }

    /**
     * @see #kAdRevenueDeductionRate
     */
    public static float getAdRevenueDeductionRate() {
        // Nothing is cached here: each call repeats the config lookup and clamps the result with
        // limitRate.
        return limitRate(_getAdRevenueDeductionRate());
    }

    /**
     * @see #kIaaRevenueDeductionRate
     */
    public static float getIaaRevenueDeductionRate() {
        return limitRate(_getIaaRevenueDeductionRate());
    }

    private static float _getAdRevenueDeductionRate() {
        // For country "US" this builds "dr_ad_revenue_us".
        String key = kAdRevenueDeductionRate + "_" + sCountryCode.toLowerCase(Locale.US);
        float rate = AppConfig.getGameFunctionSetting(AppContext.getContext(), key, 0);
        // A country rate of 0 or below counts as unset. So a per-country value of exactly 0 falls
        // back to the global key, whose default of 1 leaves revenue undeducted.
        if (rate > 0) {
            DGLog.i(TAG, StringUtil.format("%s %s: rate=%f", sCountryCode, key, rate));
        } else {
            rate = AppConfig.getGameFunctionSetting(AppContext.getContext(), kAdRevenueDeductionRate, 1);
            DGLog.i(TAG, StringUtil.format("%s: rate=%f", kAdRevenueDeductionRate, rate));
        }
        return rate;
    }

    private static float _getIaaRevenueDeductionRate() {
        // Same lookup as above with the iaa key, e.g. "dr_iaa_revenue_us" for "US".
        String key = kIaaRevenueDeductionRate + "_" + sCountryCode.toLowerCase(Locale.US);
        float rate = AppConfig.getGameFunctionSetting(AppContext.getContext(), key, 0);
        if (rate > 0) {
            DGLog.i(TAG, StringUtil.format("%s %s: rate=%f", sCountryCode, key, rate));
        } else {
            rate = AppConfig.getGameFunctionSetting(AppContext.getContext(), kIaaRevenueDeductionRate, 1);
            DGLog.i(TAG, StringUtil.format("%s: rate=%f", kIaaRevenueDeductionRate, rate));
        }
        return rate;
    }

    private static float limitRate(float rate) {
        // Values outside [0,1], such as 1.5 or -0.2, become 1, which the listener treats as no
        // deduction.
        if (rate > 1f || rate < 0f) {
            return 1f;
        }
        return rate;
    }
}
