/*
 * Maps each ad network to a display name and a single-bit flag, so a set of platforms can be
 * packed into one Long mask. isHit tests a mask for a platform, and getPlatform chooses a platform
 * from free text.
 */
package com.melteno.googlead.common.model

import com.melteno.googlead.common.utils.lowerContains

/**
 * Every value except Unknown's 0 is a distinct power of two, so flags can be OR-ed together
 * without clashing.
 */
enum class DGAdPlatform(private val displayName: String, val value: Long) {
    Unknown("unknown", 0),
    Admob("AdMob Network", 1),
    Facebook("Meta Audience Network (bidding)", 2),
    GoogleAdManager("GoogleAdManager", 4),
    Amazon("Amazon", 8),
    Unity("Unity", 16),
    Chartboost("Chartboost", 32),
    Fyber("DT Exchange", 64),
    Vungle("liftoff monetize", 128),
    Adcolony("Adcolony", 256),
    Pangle("Pangle", 512),
    IronSource("IronSource", 1024),
    AppLovin("AppLovin", 2048),
    Mintegral("Mintegral", 4096),
    Tapjoy("Tapjoy", 8192),
    InMobi("InMobi", 16384),
    Verve("Verve", 32768),
    Smaato("Smaato", 65536),
    PubMatic("PubMatic", 131072),
    Yandex("Yandex", 262144),
    BigoAds("BigoAds", 524288),
    Bidmachine("Bidmachine", 1048576),
    TaurusX("TaurusX", 2097152),
    VK("mytarget", 4194304),
    zMaticoo("zMaticoo", 8388608),
    Moloco("Moloco", 16777216),
    Columbus("Columbus", 33554432),
    Line("Line", 67108864),
    Ogury("Ogury", 134217728);


    fun getName(): String {
        return displayName
    }

    fun isGoogleAd(): Boolean {
        return this == Admob || this == GoogleAdManager
    }

    /**
     * For mask 5 (Admob | GoogleAdManager), Admob gives 5 and 1 = 1, which is true, and Facebook
     * gives 5 and 2 = 0, which is false. Unknown is never hit.
     */
    fun isHit(value: Long): Boolean {
        return (value and this.value) != 0L
    }

    companion object {
        /**
         * Null or unmatched text falls back to Admob rather than Unknown. The checks run in order
         * and the first match wins, so text naming both "admob" and "unity" gives Admob.
         */
        fun getPlatform(msg: String?): DGAdPlatform {
            if (msg == null) {
                return Admob
            }
            return when {
                msg.lowerContains("admob") -> Admob
                msg.lowerContains("mintegral") -> Mintegral
                msg.lowerContains("unity") -> Unity
                msg.lowerContains("fyber") || msg.lowerContains("dt exchange") -> Fyber
                msg.lowerContains("pangle") -> Pangle
                msg.lowerContains("bidmachine") -> Bidmachine
                else -> Admob
            }
        }
    }
}
