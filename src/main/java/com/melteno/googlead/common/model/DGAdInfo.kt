/*
 * Immutable record of one ad passed to the listeners, where everything except the grade may be
 * null. The tracking fields default to null, so callers fill in only what the network reports.
 */
package com.melteno.googlead.common.model

/** One loaded ad and, once shown, its impression; revenue is ecpm / 1000. */
data class DGAdInfo(
    val adType: DGAdType?,
    val unitId: String?,
    val platform: DGAdPlatform?,
    val adMedian: DGAdMedian?,
    val adGrade: DGAdGrade,
    val ecpm: Double?,
    val currency: String?,
    val token: String?,
    val transactionId: String? = null,
    val networkName: String? = null,
    val networkUnitId: String? = null,
    val creativeId: String? = null,
    val adReviewCreativeId: String? = null,
    val adDspId: String? = null,
    val adDspName: String? = null,
    val adWaterfallTestName: String? = null,
    val isSubs: Boolean = false
) {
    /**
     * Per-impression revenue from the per-thousand eCPM: an ecpm of 2.5 gives 0.0025, and an
     * unknown ecpm gives null.
     */
    val revenue: Double? get() = ecpm?.let { it / 1000 }
}
