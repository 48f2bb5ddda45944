/*
 * Reports each paid ad impression to Adjust, AppsFlyer and Firebase, scaling revenue by
 * configurable deduction rates. init must run first: it fills countryCode from UnitySta or the
 * device and registers both listeners, and the country listener keeps countryCode current. On each
 * revenue callback, the eCPM scaled by the ad rate goes to Adjust and Firebase, and per impression
 * (eCPM/1000) to AppsFlyer. When dr_iaa_revenue_on is set, the impression revenue scaled by the
 * IAA rate is also sent as an iaa_revenue event. Rates are read from AppConfig on every call and
 * clamped to [0,1].
 */
package com.melteno.engage.growth.iaa

import com.dralerix.melteno.template.UnityFirebase
import com.degoo.diguogameshow.AppConfig
import com.melteno.common.AppContext
import com.melteno.common.DGLog
import com.melteno.common.util.DeviceUtil
import com.melteno.google_ad_manager.DGAdMediationManager
import com.melteno.googlead.common.listener.DGAdRevenueListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.unityappsflyer.UnityAppsFlyer
import com.zenbevio.melteno.UnityAdjust
import com.zenbevio.melteno.UnitySta
import java.util.Locale

object GrowthIAA {
    const val TAG = "GrowthSdk-IAA"
    /**
     * 广告下发国家码
     */
    private lateinit var countryCode: String

    /**
     * Base AppConfig key; the per-country key adds "_" and the lowercase country code.
     */
    private const val kAdRevenueDeductionRate = "dr_ad_revenue"
    private const val kIaaRevenueDeductionRate = "dr_iaa_revenue"
    private const val kIaaEventName = "iaa_revenue"

    /**
     * Any rate getter used before this throws, because countryCode is lateinit and is only set
     * here.
     */
    fun init() {
        // UnitySta 无国家码时使用设备国家码
        countryCode = UnitySta.getCountryCode()
        if (countryCode.isEmpty()) {
            countryCode = DeviceUtil.getCountryCode(AppContext.getContext())
        }
        DGLog.i(TAG, "GrowthSdk-IAA version: 1.1.0.0-iaa-dr-adjust-appsflyer countryCode: $countryCode")
        addAdListener()
        addUnityStaListener()
    }

    private fun addAdListener() {
        DGAdMediationManager.addAdRevenueListener(object : DGAdRevenueListener {
            override fun onAdRevenuePaid(adInfo: DGAdInfo) {
                DGLog.i(TAG,"onAdRevenuePaid type=${adInfo.adType} platform=${adInfo.platform} revenue=${adInfo.revenue} ${adInfo.currency}")
                // ad
                val adType = adInfo.adType!!
                // Starts as the raw eCPM; adType or ecpm being null throws here and drops the
                // whole report.
                var adAdjustRevenue = adInfo.ecpm!!
                val isMaxMediation = adInfo.adMedian == DGAdMedian.Max
                // Read once per impression, so a country change or config update takes effect on
                // the next impression.
                val deduction = adRevenueDeductionRate
                if (deduction < 1.0f) {
                    // 打折
                    adAdjustRevenue = adInfo.ecpm!! * deduction
                    // For ecpm 2.0 and rate 0.8, Adjust gets 1.6 (eCPM scale) and AppsFlyer gets
                    // 0.0016 (per impression).
                    val adRevenue = adAdjustRevenue * 0.001
                    DGLog.i(TAG,"trackAdRevenue: $adRevenue (${adInfo.revenue}) ${adInfo.currency} by deduction $deduction")
                    UnityAdjust.trackAdRevenue(isMaxMediation, adInfo.unitId, adInfo.networkUnitId, adInfo.networkName, adAdjustRevenue, adInfo.currency)
                    UnityAppsFlyer.logAdRevenue(adRevenue, adInfo.currency, adInfo.platform?.name, adInfo.adMedian?.name)
                } else {
                    val adRevenue = adAdjustRevenue * 0.001
                    DGLog.i(TAG,"trackAdRevenue: $adRevenue (${adInfo.revenue}) ${adInfo.currency}")
                    UnityAdjust.trackAdRevenue(isMaxMediation, adInfo.unitId, adInfo.networkUnitId, adInfo.networkName, adAdjustRevenue, adInfo.currency)
                    UnityAppsFlyer.logAdRevenue(adRevenue, adInfo.currency, adInfo.platform?.name, adInfo.adMedian?.name)
                }
                // iaa
                var isIaaRevenueOn = AppConfig.getGameFunctionSetting(AppContext.getContext(), "dr_iaa_revenue_on",false)
                if (isIaaRevenueOn) {
                    val iaaDeduction = iaaRevenueDeductionRate   //iaa 收入打折率
                    val iaaEventToken = UnityAdjust.getEventTokenByName(kIaaEventName)
                    if (iaaDeduction < 1.0f) {
                        // 打折
                        val iaaRevenue = adInfo.revenue!! * iaaDeduction
                        DGLog.i(TAG,"track $kIaaEventName: $iaaRevenue ${adInfo.currency} by deduction $iaaDeduction")
                        // Adjust is skipped when no token is configured, but AppsFlyer still logs
                        // the event, with USD when the currency is null.
                        if (!iaaEventToken.isNullOrEmpty()) {
                            UnityAdjust.adjustTrackEventRevenue(iaaEventToken, iaaRevenue, adInfo.currency, null)
                        } else {
                            DGLog.e(TAG,"$kIaaEventName 事件token 未配置!")
                        }
                        UnityAppsFlyer.logRevenueEvent(kIaaEventName, iaaRevenue, adInfo.currency ?: "USD", null)
                    } else {
                        DGLog.i(TAG,"track $kIaaEventName: ${adInfo.revenue!!} ${adInfo.currency}")
                        if (!iaaEventToken.isNullOrEmpty()) {
                            UnityAdjust.adjustTrackEventRevenue(iaaEventToken, adInfo.revenue!!, adInfo.currency, null)
                        } else {
                            DGLog.e(TAG,"$kIaaEventName 事件token 未配置!")
                        }
                        UnityAppsFlyer.logRevenueEvent(kIaaEventName, adInfo.revenue!!, adInfo.currency ?: "USD", null)
                    }
                } else {
                    DGLog.i(TAG,"dr_iaa_revenue_on 开关未打开!")
                }
                // firebase event
                val currency: String? = adInfo.currency
                val adSource: String = adInfo.platform!!.name
                val adFormat: String = adType.typeName
                val adUnitName: String = adInfo.networkUnitId!!
                UnityFirebase.logAdImpressionEvent(adAdjustRevenue, currency, adSource, adFormat, adUnitName, adInfo.adMedian.toString(), null)
                UnityAdjust.onEventAdRevenue(adAdjustRevenue,adInfo.currency,adType.typeName)
            }
        })
    }

    private fun addUnityStaListener() {
        UnitySta.addListener( object : UnitySta.Listener {
            override fun onCountryCodeDidChange(country: String?) {
                // Null or empty updates keep the previous code rather than clearing it.
                if (!country.isNullOrEmpty()) {
                    countryCode = country
                    DGLog.i(TAG,"onCountryCodeDidChange: $countryCode")
                }
            }
            // Only country changes are used; these callbacks do nothing.
            override fun onAdRevenueDidChange(revenue: Double) {
            }
            override fun onAdCountDidChange() {
            }
        })
    }
 
    /**
     * 根据国家区分广告打折率. 取匹配国家打折率，未配置时取默认打折率
     */
    val adRevenueDeductionRate: Float
        get() = limitRate(adRevenueDeductionRateConfig())

    /**
     * For countryCode "BR", dr_ad_revenue_br is tried first; a missing, zero or negative value
     * falls back to dr_ad_revenue, which defaults to 1.
     */
    private fun adRevenueDeductionRateConfig(): Float {
        var eventName = kAdRevenueDeductionRate
        eventName += "_${countryCode.lowercase(Locale.US)}"
        var rate: Float = AppConfig.getGameFunctionSetting(AppContext.getContext(), eventName, 0f);
        if (rate > 0) {
            DGLog.i(TAG," $countryCode $eventName: rate=$rate")
            return rate
        }
        eventName = kAdRevenueDeductionRate
        rate = AppConfig.getGameFunctionSetting(AppContext.getContext(), eventName, 1f);
        DGLog.i(TAG,"$eventName: rate=$rate")
        return rate
    }

    val iaaRevenueDeductionRate: Float
        get() = limitRate(iaaRevenueDeductionRateConfig())

    /**
     * Same lookup as the ad rate, using dr_iaa_revenue_<country> and then dr_iaa_revenue.
     */
    private fun iaaRevenueDeductionRateConfig(): Float {
        var eventName = kIaaRevenueDeductionRate
        eventName += "_${countryCode.lowercase(Locale.US)}"
        var rate: Float = AppConfig.getGameFunctionSetting(AppContext.getContext(), eventName, 0f);
        if (rate > 0) {
            DGLog.i(TAG," $countryCode $eventName: rate=$rate")
            return rate
        }
        eventName = kIaaRevenueDeductionRate
        rate = AppConfig.getGameFunctionSetting(AppContext.getContext(), eventName, 1f);
        DGLog.i(TAG,"$eventName: rate=$rate")
        return rate
    }

    /**
     * Out-of-range values fall back to 1, meaning no deduction: 1.5 and -0.2 both give 1, while 0
     * and 0.7 pass through.
     */
    private fun limitRate(rate: Float): Float {
        if (rate > 1 || rate < 0) {
            return 1f
        }
        return rate
    }
}
