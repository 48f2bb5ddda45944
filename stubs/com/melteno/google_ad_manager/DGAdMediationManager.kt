// Stand-in for the ad mediation service (the maker's Google Ad Manager mediation library and the ad
// networks behind it). It serves one placeholder ad per format for the unit ids given to initAd and
// fires the listeners as a network does; each call is logged under the tag "DGAd-Mediation".
package com.melteno.google_ad_manager

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.melteno.googlead.common.listener.DGAdExceptionHandler
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.listener.DGAdRevenueListener
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdManager
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdRemoteConfig
import com.melteno.googlead.common.model.DGAdReward
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdLog
import java.util.EnumMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object DGAdMediationManager {
    private const val TAG = "Mediation"
    private const val NETWORK = "AdMob Network"
    private val listeners = CopyOnWriteArrayList<DGAdManagerListener>()
    private val revenueListeners = CopyOnWriteArrayList<DGAdRevenueListener>()
    private val disabled = mutableSetOf<DGAdType>()
    private val loaded = EnumMap<DGAdType, DGAdInfo>(DGAdType::class.java)
    private val main = Handler(Looper.getMainLooper())
    private var manager: DGAdManager? = null
    private var settings: DGAdSettings? = null
    private var bannerView: View? = null
    var adExceptionHandler: DGAdExceptionHandler? = null

    fun addAdManagerListener(listener: DGAdManagerListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeAdManagerListener(listener: DGAdManagerListener) {
        listeners.remove(listener)
    }

    fun addAdRevenueListener(listener: DGAdRevenueListener) {
        revenueListeners.addIfAbsent(listener)
    }

    /** The type is dropped and never loaded or shown again; a banner on screen is taken down. */
    fun disableAd(type: DGAdType) {
        DGAdLog.d(TAG, "disableAd $type")
        disabled += type
        loaded.remove(type)
        if (type == DGAdType.Banner) hideBanner()
    }

    /** Starts the mediation and loads each format that has a unit id; loads finish on the main looper. */
    fun initAd(context: Context, adManager: DGAdManager, adSettings: DGAdSettings) {
        DGAdLog.d(TAG, "initAd ${adManager.median} ecpm=${adSettings.ecpm} country=${adSettings.countryCode} in ${context.packageName}")
        manager = adManager
        settings = adSettings
        loaded.clear()
        adExceptionHandler?.setExceptionCustomKey("ad_median", adManager.median.name)
        listeners.forEach { it.onSdkInitStart(adManager.median.name) }
        listeners.forEach { it.onSdkInitComplete(adManager.median.name) }
        DGAdType.values().forEach { load(it) }
    }

    fun isReady(type: DGAdType): Boolean = loaded.containsKey(type)

    /** The ad that a show of this type would display, null when none is loaded. */
    fun getReadyAd(type: DGAdType): DGAdInfo? = loaded[type]

    /**
     * Shows the loaded full-screen ad: displayed, for a rewarded video started, completed and the
     * reward, hidden, then the revenue event, and the next ad of the type loads. With none loaded it
     * reports a display failure.
     */
    fun showAd(type: DGAdType, placement: String?) {
        DGAdLog.d(TAG, "showAd $type at $placement")
        val ad = loaded.remove(type) ?: return displayFailed(type)
        val shown = ad.copy(transactionId = UUID.randomUUID().toString())
        main.post {
            listeners.forEach { it.onAdDisplayed(shown) }
            if (type == DGAdType.RewardedVideo) {
                listeners.forEach { it.onRewardedVideoStarted(shown) }
                listeners.forEach { it.onRewardedVideoCompleted(shown) }
                listeners.forEach { it.onUserRewarded(shown, DGAdReward()) }
            }
            listeners.forEach { it.onAdHidden(shown) }
            revenueListeners.forEach { it.onAdRevenuePaid(shown) }
            load(type)
        }
    }

    /** Puts the loaded banner (a placeholder view) into the container, once until hideBanner. */
    fun showBanner(container: ViewGroup, placement: String?) {
        DGAdLog.d(TAG, "showBanner at $placement")
        if (bannerView != null) return
        val ad = loaded[DGAdType.Banner] ?: return displayFailed(DGAdType.Banner)
        val view = View(container.context)
        view.setBackgroundColor(Color.DKGRAY)
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        bannerView = view
        val shown = ad.copy(transactionId = UUID.randomUUID().toString())
        listeners.forEach { it.onAdDisplayed(shown) }
        revenueListeners.forEach { it.onAdRevenuePaid(shown) }
    }

    fun hideBanner() {
        bannerView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        bannerView = null
    }

    private fun load(type: DGAdType) {
        val unitId = manager?.getUnitId(type) ?: return
        if (type in disabled) return
        listeners.forEach { it.onAdStartLoad(type, unitId) }
        main.post {
            if (type in disabled || manager?.getUnitId(type) != unitId) return@post
            val ad = newAd(type, unitId)
            loaded[type] = ad
            listeners.forEach { it.onAdLoaded(ad) }
        }
    }

    private fun displayFailed(type: DGAdType) {
        if (manager == null) adExceptionHandler?.onAdException(IllegalStateException("show $type before initAd"))
        val ad = newAd(type, manager?.getUnitId(type))
        listeners.forEach { it.onAdDisplayFailed(ad) }
    }

    /** Grade by the eCPM against the remote floors "ad_high_ecpm" (10) and "ad_middle_ecpm" (3). */
    private fun newAd(type: DGAdType, unitId: String?): DGAdInfo {
        val ecpm = settings?.ecpm ?: 0.0
        val config = DGAdRemoteConfig.getInstance()
        val grade = when {
            ecpm >= config.getDouble("ad_high_ecpm", 10.0) -> DGAdGrade.High
            ecpm >= config.getDouble("ad_middle_ecpm", 3.0) -> DGAdGrade.Middle
            else -> DGAdGrade.Low
        }
        return DGAdInfo(type, unitId, DGAdPlatform.getPlatform(NETWORK), manager?.median, grade, ecpm,
            settings?.currency, UUID.randomUUID().toString(), networkName = NETWORK, networkUnitId = unitId)
    }
}
