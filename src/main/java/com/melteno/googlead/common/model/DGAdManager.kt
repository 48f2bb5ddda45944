package com.melteno.googlead.common.model

/** The mediation to use and its ad unit id per format; a null or empty id leaves that format off. */
class DGAdManager(
    val median: DGAdMedian,
    private val bannerUnitId: String?,
    private val interstitialUnitId: String?,
    private val rewardedVideoUnitId: String?
) {
    fun getUnitId(type: DGAdType): String? = when (type) {
        DGAdType.Banner -> bannerUnitId
        DGAdType.Interstitial -> interstitialUnitId
        DGAdType.RewardedVideo -> rewardedVideoUnitId
        else -> null
    }?.takeIf { it.isNotEmpty() }
}
