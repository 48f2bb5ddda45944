/*
 * Callbacks the ad layer raises as a mediation SDK starts and as each ad moves through load, bid,
 * display, click, hide and reward. The start of a load and a load failure carry only the type or
 * unit id and an error text, while every later step carries a DGAdInfo.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdType

/** Life cycle of the mediation and of each ad it loads and shows. */
interface DGAdManagerListener {
    fun onSdkInitStart(sdkName: String)
    fun onSdkInitComplete(sdkName: String)
    fun onAdStartLoad(adType: DGAdType, unitId: String)
    fun onBidResponse(adInfo: DGAdInfo)
    fun onBidResponseFailure(adInfo: DGAdInfo)
    fun onAdLoaded(adInfo: DGAdInfo)
    fun onAdLoadFailed(unitId: String, error: String)
    fun onAdDisplayed(adInfo: DGAdInfo)
    fun onAdDisplayFailed(adInfo: DGAdInfo)
    fun onAdClicked(adInfo: DGAdInfo)
    fun onAdHidden(adInfo: DGAdInfo)
    fun onRewardedVideoStarted(adInfo: DGAdInfo)
    fun onRewardedVideoCompleted(adInfo: DGAdInfo)
    fun onUserRewarded(adInfo: DGAdInfo, reward: DGAdReward)
}
