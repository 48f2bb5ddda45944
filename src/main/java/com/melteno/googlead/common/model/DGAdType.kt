package com.melteno.googlead.common.model

/** Ad formats; typeName is the lower-case name reported to attribution and analytics. */
enum class DGAdType(val typeName: String) {
    Banner("banner"),
    Interstitial("interstitial"),
    RewardedVideo("rewarded_video");

    /** Interstitials and rewarded videos cover the game; banners sit inside it. */
    fun isFullScreenAd(): Boolean = this == Interstitial || this == RewardedVideo
}
