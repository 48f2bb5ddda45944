/*
 * Starts the attribution SDK wrapper only when its enable status allows it, and reacts to its
 * conversion callback. The callback compares selected attribution fields with values kept in
 * UserPrefs. It pushes only the changed ones to Firebase and ThinkingData, then decides whether to
 * cache or disable the game-show interstitial. init registers the listener before calling init and
 * start, hooks analytics login to the customer user id, and posts the analytics distinct id as
 * additional data. Other methods handle DMA consent and forward ad revenue.
 */
package com.melteno.appsflyerhelper

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dralerix.melteno.template.UnityFirebase
import com.degoo.diguogameshow.AppConfig
import com.degoo.diguogameshow.MeltenoGameShow
import com.melteno.analytics.thinkingdata.TALabel
import com.melteno.analytics.thinkingdata.ThinkingData
import com.melteno.analytics.thinkingdata.ThinkingDataLoginHandler
import com.melteno.appsflyer.DGAFConversionListener
import com.melteno.appsflyer.DGAFSetting
import com.melteno.appsflyer.DGAFStatus
import com.melteno.appsflyer.DGAppsFlyer
import com.melteno.appsflyer.DMAStatus
import com.melteno.common.AppContext
import com.melteno.common.UserPrefs
import com.melteno.common.util.StringUtil
import com.melteno.common.util.Util
import com.melteno.google_ad_manager.DGAdMediationManager
import com.melteno.googlead.common.listener.DGAdRevenueListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.sdk.TA
import com.melteno.unityappsflyer.UnityAppsFlyer
import org.json.JSONException
import org.json.JSONObject

object DGAppsFlyerHelper {
    /**
     * This array runs parallel to af_keys: index i maps an incoming field to its stored and
     * reported key. For example, "install_time" at index 7 is saved and sent as "af_install_time".
     */
    val af_fields = arrayOf(
        "media_source", "campaign", "campaign_id", "adset", "adset_id", "adgroup", "adgroup_id", "install_time", "click_time", "af_status"
    )
    val af_keys = arrayOf(
        "media_source", "campaign", "campaign_id", "adset", "adset_id", "adgroup", "adgroup_id", "af_install_time", "af_click_time", "af_status"
    )
    
    interface Listener  {
        fun onAFConversionSuccess(updateData: JSONObject, rawData: Map<String, Any?>)
        fun onAFConversionFailure(error: String)
    }
    
    /**
     * The enable flag comes from isFirstInstall only while the status is still unknown, so later
     * calls keep the first decision. If the status is not Enable, nothing is registered or
     * started.
     */
    fun init(devKey: String, isFirstInstall: Boolean, secretNumber: String, secretKey: String, listener: Listener?) {
        if (DGAppsFlyer.shared().status == DGAFStatus.UnKnown) {
            DGAppsFlyer.shared().setEnable(isFirstInstall)
        }
        if (DGAppsFlyer.shared().status != DGAFStatus.Enable) {
            if (AppContext.getInstance().isEnableLog) {
                Log.d("DGAppsFlyer", "initAppsFlyer is disabled!")
            }
            return
        }
        val setting = DGAFSetting.Builder()
            .setDebug(AppContext.getInstance().isDebug)
            .setDevKey(devKey)
            .setServerSecretNumber(secretNumber)
            .setServerSecretKey(secretKey)
            .build()
        DGAppsFlyer.shared().registerConversionDataListener(object : DGAFConversionListener {
            override fun onAFConversionSuccess(installData: Map<String, Any?>) {
                val data = installData ?: HashMap()
                val jsonObject = JSONObject()
                if (AppContext.getInstance().isDebug) {
                    // Only debug builds fail fast on mismatched arrays. Release builds rely on the
                    // i < af_keys.size guard below.
                    if (af_fields.size != af_keys.size) {
                        throw RuntimeException("af_fields.length != af_keys.length")
                    }
                }
                for (i in af_fields.indices) {
                    val key = af_fields[i]
                    if (data.containsKey(key) && i < af_keys.size) {
                        // A field that is present but null is treated as an empty string, both for
                        // the comparison and for storage.
                        val value: String = if (data[key] != null) {
                            data[key].toString()
                        } else {
                            ""
                        }
                        val afKey = af_keys[i]
                        val storedValue = UserPrefs.getStringForKey(afKey, "")
                        // Only values that differ from the stored ones are collected. If a
                        // repeated callback brings media_source equal to the saved value, it is
                        // skipped, and jsonObject may end up empty.
                        if (storedValue != value) {
                            try {
                                jsonObject.put(afKey, value)
                            } catch (e: JSONException) {
                                if (AppContext.getInstance().isDebug) {
                                    throw e
                                }
                            }
                            // A changed media source is also handed to the game show as its
                            // "network" value.
                            if ("media_source" == key) {
                                MeltenoGameShow.pending("network", value)
                            }
                            // The value is saved after use, so the next callback compares against
                            // it.
                            UserPrefs.setStringForKey(afKey, value)
                        }
                    }
                }
                
                // Properties are pushed only when at least one field changed. This avoids sending
                // empty updates on repeated callbacks.
                if (jsonObject.length() > 0) {
                    UnityFirebase.setUserProperty(jsonObject)
                    UnityFirebase.setSuperProperty(jsonObject)
                    TA.property(TALabel.DEFAULT.toString(), jsonObject)
                }
                // The listener gets only the changed fields plus the full raw map. It is called
                // even when nothing changed.
                listener?.onAFConversionSuccess(jsonObject, data)
                
                // Three gates follow: the game show must be initialized, local interstitials must
                // be allowed by AppConfig, and the manifest flag must be on. If any one fails, the
                // callback ends here.
                if (!MeltenoGameShow.isInited()) {
                    return
                }
                
                if (!AppConfig.getIsLocalCBInterstititial()) {
                    return
                }
                
                val islocalCBInterstitial = Util.getMetaDataBoolean("com.melteno.dcb.interstitial.on", false)
                if (!islocalCBInterstitial) {
                    return
                }
                
                // Non-organic installs (and debug builds) cache the interstitial; otherwise it is disabled
                if (!DGAppsFlyer.shared().isOrganic) {
                    MeltenoGameShow.cacheInterstitial()
                } else {
                    if (AppContext.getInstance().isDebug) {
                        MeltenoGameShow.cacheInterstitial()
                    } else {
                        MeltenoGameShow.setInterstitialEnable(false)
                    }
                }
            }
            
            override fun onAFConversionFailure(error: String) {
                listener?.onAFConversionFailure(error)
            }
        })
        // The conversion listener is registered before init and start, so the SDK has it from the
        // first start.
        DGAppsFlyer.shared().init(AppContext.getContext(), setting)
        addListeners()
        DGAppsFlyer.shared().start()
        // A zero delay still defers the work to a later handler message instead of running it
        // inline.
        AppContext.getInstance().handler.postDelayed({ setAdditionalData() }, 0)
        if (AppContext.getInstance().isEnableLog) {
            Log.d("DGAppsFlyer", StringUtil.format("helper start with version %s", "6.17.1.0.0"))
        }
    }
    
    /**
     * Consent is applied only while the DMA status is unknown. EEA users get consentDMA(true,
     * true) and others get consentDMANoGDPR. start is then called again so the SDK runs with the
     * chosen consent.
     */
    fun setDMAStatus(context: Context, isEEAUser: Boolean) {
        if (DGAppsFlyer.shared().DMAConsentStatus == DMAStatus.UnKnown) {
            if (isEEAUser) {
                DGAppsFlyer.shared().consentDMA(true, true)
            } else {
                DGAppsFlyer.shared().consentDMANoGDPR()
            }
            DGAppsFlyer.shared().start()
        }
    }
    
    fun enableLogAdRevenue() {
        DGAdMediationManager.addAdRevenueListener(object : DGAdRevenueListener {
            override fun onAdRevenuePaid(adInfo: DGAdInfo) {
                // Missing revenue defaults to 0.0, and a missing currency or platform defaults to
                // an empty string.
                DGAppsFlyer.shared().logAdRevenue(
                    adInfo.revenue ?: 0.0,
                    adInfo.currency ?: "",
                    adInfo.platform?.getName() ?: "",
                    adInfo.adMedian.toString()
                )
            }
        })
    }
    
    /**
     * Additional data is sent only when the distinct id is non-empty. A JSONException is rethrown
     * only when logging is enabled and is ignored otherwise.
     */
    private fun setAdditionalData() {
        var distinctId: String = TA.getDistinctId()
        if (!TextUtils.isEmpty(distinctId)) {
            var additionalData = JSONObject()
            try {
                additionalData.put("ta_distinct_id", distinctId)
                DGAppsFlyer.shared().setAdditionalData(additionalData)
            } catch (e: JSONException) {
                if (AppContext.getInstance().isEnableLog) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    /**
     * The analytics login id is mirrored as the customer user id. On logout, an empty string is
     * passed in its place.
     */
    private fun addListeners() {
        ThinkingData.sharedInstance(TALabel.DEFAULT).addLoginEvent(object : ThinkingDataLoginHandler {
            override fun onLoggedIn(userId: String) {
                UnityAppsFlyer.setCustomerUserId(userId)
            }
            
            override fun onLoggedOut() {
                UnityAppsFlyer.setCustomerUserId("")
            }
        })
    }
}
