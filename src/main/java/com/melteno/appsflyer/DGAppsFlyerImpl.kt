/*
 * Wraps the AppsFlyer SDK behind DGAFListener and also receives the SDK's conversion callbacks.
 * Nothing reaches the SDK until init runs, and init only runs once the persisted enable flag is
 * true. start also waits for a stored DMA consent choice and a non-empty customer user ID. Event
 * and revenue calls pass through one private logEvent, which tags each event with a fresh ID and
 * reports the outcome to registered event listeners. Conversion data from the SDK and attribution
 * fetched from a backend are both persisted in UserPrefs and merged, with backend values winning,
 * before being handed to conversion listeners.
 */
package com.melteno.appsflyer

import android.content.Context
import android.util.Log
import com.appsflyer.AFAdRevenueData
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.MediationNetwork
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.share.CrossPromotionHelper
import com.melteno.appsflyer.api.DGAFRepository
import com.melteno.appsflyer.api.DGAFRequest
import com.melteno.appsflyer.api.DGAFResponse
import com.melteno.common.AppContext
import com.melteno.common.Event
import com.melteno.common.UserPrefs
import com.melteno.httpclient.DGApiCallback
import com.melteno.httpclient.DGRetrofitResponse
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

internal class DGAppsFlyerImpl : DGAFListener, AppsFlyerConversionListener {
    /**
     * Set once by init and never cleared; many calls below return early, logging only in debug,
     * while it is false.
     */
    private var initialized = false
    /**
     * Set before the SDK start call is made, so a start that fails is not attempted again by later
     * calls on this object.
     */
    private var isStarted = false
    /**
     * Checked only when conversion data arrives; a backend request that is already scheduled still
     * runs and keeps retrying.
     */
    private var disableRequest = false
    /**
     * Both this and appContext are filled only by init; until then debug logging stays off and the
     * UID getters return null.
     */
    private var settings: DGAFSetting? = null
    private var appContext: Context? = null

    /**
     * When set, its totals replace af_revenue and af_currency on every JSON-based logEvent call.
     */
    private var eventDataSource: DGAFEventDataSource? = null

    internal val conversionListeners = Event<DGAFConversionListener>()
    internal val eventListeners = Event<DGAFEventListener>()

    override fun init(context: Context, settings: DGAFSetting) {
        // status is UnKnown until setEnable has stored a value, so init does nothing unless
        // setEnable(true) was called, in this run or an earlier one, since the flag is persisted.
        if (initialized || status != DGAFStatus.Enable) return
        initialized = true
        this.settings = settings
        appContext = context
        val instance = AppsFlyerLib.getInstance()
        // initialized is already true here, so the customerUserId setter goes through: it persists
        // the ID and hands it to the SDK before the SDK's own init. A null or empty ID leaves any
        // stored ID untouched.
        settings.customerUserId?.takeIf { it.isNotEmpty() }?.let { customerUserId = it }
        instance.setDebugLog(settings.enableDebug)
        instance.init(settings.devKey, this, context)
    }

    override fun start(context: Context) {
        // Starts with a handler that ignores the result.
        this.start(context) { _, _ -> }
    }

    override fun start() {
        start(getContext())
    }

    /**
     * Prefers the current activity and falls back to the application-level context.
     */
    private fun getContext(): Context {
        val activity = AppContext.getInstance().activity
        return if (activity != null) activity else AppContext.getContext()
    }

    override fun start(context: Context, handler: (Int?, String?) -> Unit) {
        if (!initialized) {
            settings?.also {
                if (it.enableDebug) {
                    Log.w("DGAppsFlyer", "AppsFlyer not initialized: skip start");
                }
            }
            return
        }
        if (isStarted) return
        // Starting also needs a stored DMA choice from consentDMA or consentDMANoGDPR and a stored
        // customer user ID. If either is missing the call returns without setting isStarted, so it
        // can be repeated later.
        if (DGAppsFlyer.shared().DMAConsentStatus == DMAStatus.UnKnown ||
            DGAppsFlyer.shared().customerUserId.isNullOrEmpty()) {
            return
        }
        isStarted = true
        settings?.also {
            AppsFlyerLib.getInstance().start(context, it.devKey, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    if (it.enableDebug) {
                        Log.d("DGAppsFlyer", "AppsFlyer start onSuccess!")
                    }
                    // The handler gets 0 and null on success, or the SDK's code and message on
                    // failure.
                    handler?.invoke(0, null)
                }

                override fun onError(code: Int, message: String) {
                    if (it.enableDebug) {
                        Log.e("DGAppsFlyer", "AppsFlyer start onError $code $message")
                    }
                    handler?.invoke(code, message)
                }
            })
        }
        Log.d("DGAppsFlyer", "AppsFlyer start with version: 6.17.1.4");
    }

    private fun logEvent(eventName: String, params: Map<String, Any>?) {
        val settings = settings
        if (!initialized) {
            if (settings?.enableDebug == true) {
                Log.w("DGAppsFlyer", "AppsFlyer not initialized: skip logEvent $eventName $params");
            }
            return
        }
        // The right-hand map wins on key clashes, so any caller-supplied event_id is replaced by a
        // new random UUID. For example, {level=3} becomes {level=3, event_id=<uuid>}; the UUID
        // object itself, not a string, goes into the map.
        val map = (params ?: mapOf()) + mapOf("event_id" to UUID.randomUUID())
        // If init stored no context the event is silently not sent, though the debug log below
        // still prints.
        settings?.also { setting ->
            appContext?.also { context ->
                AppsFlyerLib.getInstance().logEvent(
                    context,
                    eventName,
                    map,
                    object : AppsFlyerRequestListener {
                        override fun onSuccess() {
                            if (setting.enableDebug) {
                                Log.d("DGAppsFlyer", "logEvent onSuccess: $eventName $map")
                            }
                            eventListeners.notifyListeners {
                                it?.onAFEventSuccess(eventName, map)
                            }
                        }

                        override fun onError(code: Int, message: String) {
                            if (setting.enableDebug) {
                                Log.e(
                                    "DGAppsFlyer",
                                    "logEvent onError: $code, $message, $eventName $map"
                                )
                            }
                            eventListeners.notifyListeners {
                                it?.onAFEventFailure(eventName, map, code, message)
                            }
                        }
                    }
                )
            }
        }

        if (settings?.enableDebug == true) {
            Log.d("DGAppsFlyer", "logEvent: $eventName $map");
        }
    }

    override fun logEvent(eventName: String, params: JSONObject) {
        val map = params.toMap().toMutableMap()
        // Data source totals overwrite any af_revenue or af_currency already present in params.
        eventDataSource?.also {
            map["af_revenue"] = it.totalRevenue
            map["af_currency"] = it.revenueCurrency
        }
        logEvent(eventName, map)
    }

    override fun setEventDataSource(dataSource: DGAFEventDataSource) {
        eventDataSource = dataSource
    }

    private fun logRevenueEvent(eventName: String, revenue: Double, currency: String, params: Map<String, Any>?) {
        (params?.toMutableMap() ?: mutableMapOf()).also {
            // revenue and currency overwrite same-named entries in params.
            it["af_revenue"] = revenue
            it["af_currency"] = currency
            logEvent(eventName, it)
        }
    }

    override fun logRevenueEvent(
        eventName: String,
        revenue: Double,
        currency: String,
        params: JSONObject
    ) {
        logRevenueEvent(eventName, revenue, currency, params.toMap())
    }

    override fun logAdRevenue(revenue: Double, currency: String?, platform: String, mediation: String?) {
        // Null currency or mediation become empty strings; an empty mediation then maps to
        // CUSTOM_MEDIATION.
        val currency = currency ?: ""
        val mediation = mediation ?: ""
        val settings = settings
        if (!initialized) {
            if (settings?.enableDebug == true) {
                Log.w("DGAppsFlyer", "AppsFlyer not initialized: skip logAdRevenue $revenue $currency $platform $mediation");
            }
            return
        }
        // With the setting on, the SDK's ad revenue API is used; otherwise the same data goes out
        // as a custom af_iaa_revenue event through the normal event path, which also adds an
        // event_id.
        if (settings?.isEnableAFAdRevenue == true) {
            AppsFlyerLib.getInstance().logAdRevenue(
                AFAdRevenueData(
                    platform,
                    toMediationType(mediation),
                    currency,
                    revenue
                ), null
            )
            if (settings.enableDebug) {
                Log.d("DGAppsFlyer", "logAdRevenue: $platform $mediation $revenue $currency");
            }
        } else {
            logRevenueEvent("af_iaa_revenue", revenue, currency, mapOf(
                "af_adrev_network_name" to platform,
                "af_adrev_mediated_network_name" to toMediationType(mediation),
                "median_name" to mediation,
            ))
        }
    }

    override fun registerEventListener(listener: DGAFEventListener) {
        eventListeners.addListener(listener)
    }

    override fun unregisterEventListener(listener: DGAFEventListener) {
        eventListeners.removeListener(listener)
    }

    override fun registerConversionDataListener(listener: DGAFConversionListener) {
        conversionListeners.addListener(listener)
    }

    override fun unregisterConversionDataListener(listener: DGAFConversionListener) {
        conversionListeners.removeListener(listener)
    }

    override fun consentDMANoGDPR() {
        if (!initialized) {
            if (settings?.enableDebug == true) {
                Log.w("DGAppsFlyer", "AppsFlyer not initialized: skip consentDMANoGDPR");
            }
            return
        }
        val af = AppsFlyerLib.getInstance()
        // The first argument marks the user as not subject to GDPR. Storing false makes
        // DMAConsentStatus No rather than UnKnown, which is enough to let start proceed.
        af.setConsentData(AppsFlyerConsent(false, null, null, null))
        UserPrefs.setBoolForKey(DMA_KEY, false)
    }

    override fun consentDMA(dataUsage: Boolean, adsPersonalization: Boolean) {
        if (!initialized) {
            if (settings?.enableDebug == true) {
                Log.w("DGAppsFlyer", "AppsFlyer not initialized: skip consentDMA dataUsage=$dataUsage adsPersonalization=$adsPersonalization");
            }
            return
        }
        val af = AppsFlyerLib.getInstance()
        // Any stored value counts as a decision for start; storing true makes DMAConsentStatus
        // Yes, whatever dataUsage and adsPersonalization were.
        af.setConsentData(AppsFlyerConsent(true, dataUsage, adsPersonalization, true))
        UserPrefs.setBoolForKey(DMA_KEY, true)
    }

    override fun updateUninstallToken(token: String) {
        if (!initialized) {
            if (settings?.enableDebug == true) {
                Log.w("DGAppsFlyer", "AppsFlyer not initialized: updateUninstallToken token=$token");
            }
            return
        }
        appContext?.also {
            AppsFlyerLib.getInstance().updateServerUninstallToken(it, token)
        }
    }

    override val isDebug: Boolean get() {
        return settings?.enableDebug ?: false
    }

    override val DMAConsentStatus: DMAStatus get() {
        // One stored bool yields three states: no key gives UnKnown, true gives Yes, false gives
        // No.
        return if (UserPrefs.contains(DMA_KEY)) {
            when (UserPrefs.getBoolForKey(DMA_KEY, false)) {
                true -> DMAStatus.Yes
                false -> DMAStatus.No
            }
        } else {
            DMAStatus.UnKnown
        }
    }

    override fun setEnable(isEnable: Boolean) {
        UserPrefs.setBoolForKey(ENABLE_KEY, isEnable)
    }

    override val status: DGAFStatus get() {
        // Same three-state scheme as DMAConsentStatus, using the flag written by setEnable.
        return if (UserPrefs.contains(ENABLE_KEY)) {
            when (UserPrefs.getBoolForKey(ENABLE_KEY, false)) {
                true -> DGAFStatus.Enable
                false -> DGAFStatus.Disable
            }
        } else {
            DGAFStatus.UnKnown
        }
    }

    override var customerUserId: String?
    set(userId) {
        // Writes before init are dropped, not queued; reads need no init and come straight from
        // UserPrefs with an empty-string default.
        if (!initialized) {
            if (settings?.enableDebug == true) {
                Log.w("DGAppsFlyer", "AppsFlyer not initialized: setCustomerUserId =$userId");
            }
            return
        }
        UserPrefs.setStringForKey(USER_ID, userId)
        val af = AppsFlyerLib.getInstance()
        af.setCustomerUserId(userId)
    }

    get() {
        return UserPrefs.getStringForKey(USER_ID, "")
    }

    override val isOrganic: Boolean get() {
        // With debug enabled the user is always reported as non-organic. Otherwise only an
        // af_status of exactly Non-organic in the merged data gives false; missing data or a
        // missing field counts as organic.
        settings?.also {
            if (it.enableDebug) return false
        }
        val data = conversionData
        if (data != null) {
            val status = data.optString("af_status")
            if (status.isNotEmpty() && status == "Non-organic") return false
        }
        return true
    }

    private fun getSdkConversionData(): JSONObject? {
        // The default of {} means a missing key parses to an empty object. A stored string that is
        // not valid JSON throws when debug is on and gives null otherwise.
        val string = UserPrefs.getStringForKey(CONVERSION_DATA_KEY, "{}")
        return if (string != null ) {
            try {
                JSONObject(string)
            } catch (e: JSONException) {
                if (DGAppsFlyer.shared().isDebug) throw e
                null
            }
        } else {
            null
        }
    }

    private fun getServerConversionData(): JSONObject? {
        // Same parsing rules as the SDK data, applied to the stored backend media_source and
        // campaign.
        val string = UserPrefs.getStringForKey(SERVER_DATA_KEY, "{}")
        return if (string != null ) {
            try {
                JSONObject(string)
            } catch (e: JSONException) {
                if (DGAppsFlyer.shared().isDebug) throw e
                null
            }
        } else {
            null
        }
    }

    private fun updateConversionData(installData: Map<String, Any>) {
        // Replaces the stored SDK data as a whole; Gson writes the map as a JSON object.
        UserPrefs.setStringForKey(CONVERSION_DATA_KEY, Gson().toJson(installData))
    }

    internal fun setServerData(serverData: Map<String, Any>) {
        UserPrefs.setStringForKey(SERVER_DATA_KEY, Gson().toJson(serverData))
    }

    override val appsFlyerUID: String? get() {
        return appContext?.let { AppsFlyerLib.getInstance().getAppsFlyerUID(it) }
    }

    override val attributionId: String? get() {
        return appContext?.let { AppsFlyerLib.getInstance().getAttributionId(it) }
    }

    override fun setAdditionalData(data: JSONObject) {
        if (!initialized) return
        val map = data.toMap()
        AppsFlyerLib.getInstance().setAdditionalData(map)
        settings?.also {
            if (it.enableDebug) {
                Log.d("DGAppsFlyer", "setAdditionalData: $map");
            }
        }
    }

    //********* AppsFlyerConversionListener *********//
    override fun onConversionDataSuccess(installData: MutableMap<String, Any>?) {
        settings?.also {
            if (it.enableDebug) {
                Log.d("DGAppsFlyer", "onConversionDataSuccess: $installData");
            }
        }
        installData?.let { updateConversionData(it) }
        // Listeners get the SDK data already merged with any stored backend data.
        conversionListeners.notifyListeners { it.onAFConversionSuccess(mergeData()) }
        getServerConversionData()?.also {
            // A backend fetch is scheduled only while stored backend data lacks media_source or
            // campaign. The persisted count, default 1, carries attempts across launches: attempt
            // 1 fails, stores 2 and retries after 60s; 2 stores 3; a failed 3 stores 4, and any
            // later call with 4 returns at once. Unparseable backend data outside debug gives null
            // here, so nothing is scheduled.
            if (!disableRequest && (!it.has("media_source") || !it.has("campaign"))) {
                requestRetryDGAFServerAttr(UserPrefs.getIntegerForKey(RETRY_COUNT, 1), true)
            }
        }
    }

    override fun onConversionDataFail(error: String?) {
        settings?.also {
            if (it.enableDebug) {
                Log.e("DGAppsFlyer", "onConversionDataFail: $error");
            }
        }
        // A null error reaches listeners as an empty string.
        conversionListeners.notifyListeners { it.onAFConversionFailure(error ?: "") }
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        if (isDebug) Log.d("DGAppsFlyer", "onAppOpenAttribution: $attributionData")
    }

    override fun onAttributionFailure(error: String?) {
        if (isDebug) Log.e("DGAppsFlyer", "onAttributionFailure: $error")
    }

    override fun disableRequestServer() {
        disableRequest = true
    }

    /**
     * Built from mergeData on every read, so it reflects both stores at that moment.
     */
    override val conversionData: JSONObject? get() {
        return try {
            JSONObject(mergeData())
        } catch (e: JSONException) {
            if (DGAppsFlyer.shared().isDebug) throw e
            null
        }
    }

    override fun logAndOpenStore(appId: String, campaign: String, params: Map<String, String>) {
        CrossPromotionHelper.logAndOpenStore(AppContext.getContext(), appId, campaign, params);
    }

    override fun logCrossPromoteImpression(appId: String, campaign: String, params: Map<String, String>) {
        CrossPromotionHelper.logCrossPromoteImpression(AppContext.getContext(), appId, campaign, params)
    }

    private fun toMediationType(mediation: String): MediationNetwork {
        // Substring checks run in this order, so a name containing both, such as admob_max, maps
        // to GOOGLE_ADMOB; anything unmatched maps to CUSTOM_MEDIATION.
        val mediationLower = mediation.lowercase();
        if (mediationLower.contains("admob")){
            return MediationNetwork.GOOGLE_ADMOB
        } else if (mediationLower.contains("tradplus")) {
            return MediationNetwork.TRADPLUS
        } else if (mediationLower.contains("max")) {
            return MediationNetwork.APPLOVIN_MAX
        } else {
            return MediationNetwork.CUSTOM_MEDIATION;
        }
    }

    internal fun requestRetryDGAFServerAttr(retryCount: Int, isFirstRequest: Boolean) {
        // Only attempts 1 to 3 run; the first attempt waits 10 seconds, later ones wait 60
        // seconds.
        if (retryCount < 1 || retryCount > 3) return
        // Each attempt creates its own Timer, so the request and its callbacks begin on that
        // timer's thread; the timer is cancelled as its one task runs, so the thread then ends.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                requestDGAFServerAttr(retryCount)
            }
        }, if (isFirstRequest) 10000L else 60000L)
    }

    private fun requestDGAFServerAttr(retryCount: Int) {
        // customerUserId is read when the request is built, so it is sent as an empty string if
        // none was stored.
        DGAFRepository.getAttrParams(DGAFRequest(AppContext.getContext().packageName, customerUserId ?: ""), object : DGApiCallback<DGRetrofitResponse<DGAFResponse>> {
            override fun onSuccess(response: DGRetrofitResponse<DGAFResponse>) {
                // The count advances on every reply, successful or not, so a later launch resumes
                // from the following attempt.
                UserPrefs.setIntegerForKey(RETRY_COUNT, retryCount + 1)
                // Both fields must be present and non-empty to be stored; a reply without them
                // counts as a failure and schedules the next attempt.
                if (response.data?.mediaSource != null &&
                    response.data!!.mediaSource!!.isNotEmpty() &&
                    response.data?.campaign != null &&
                    response.data!!.campaign!!.isNotEmpty()) {
                    Log.d("DGAppsFlyer", "requestDGAFServerAttr-$retryCount onSuccess: ${response.data!!.mediaSource} ${response.data!!.campaign}");
                    val serverData = mutableMapOf<String, Any>()
                    serverData["media_source"] = response.data!!.mediaSource!!
                    serverData["campaign"] = response.data!!.campaign!!
                    setServerData(serverData)
                    // Listeners are notified a second time, now with the backend values overriding
                    // the SDK ones.
                    conversionListeners.notifyListeners { it.onAFConversionSuccess(mergeData()) }
                } else {
                    Log.e("DGAppsFlyer", "requestDGAFServerAttr-$retryCount onError: ${response.errorMsg}");
                    requestRetryDGAFServerAttr(retryCount + 1, false)
                }
            }

            override fun onError(error: Throwable) {
                Log.e("DGAppsFlyer", "requestDGAFServerAttr-$retryCount onError: ${error.message}");
                UserPrefs.setIntegerForKey(RETRY_COUNT, retryCount + 1)
                requestRetryDGAFServerAttr(retryCount + 1, false)
            }
        })
    }

    internal fun mergeData(): MutableMap<String, Any> {
        // The server map is added last, so its media_source and campaign replace the SDK's; for
        // example SDK media_source=a and server media_source=b merge to b.
        val map = getSdkConversionData().toMap() + getServerConversionData().toMap()
        return map.toMutableMap()
    }

    companion object {
        const val TAG = "DGAppsFlyer"

        /**
         * Keys for values kept in UserPrefs, so they outlive the process: enable flag, user ID,
         * DMA choice, both conversion stores and the retry count.
         */
        private const val ENABLE_KEY = "DGAppsFlyer_Enable"
        private const val USER_ID = "DGAppsFlyer_user_id"
        private const val DMA_KEY = "DGAppsFlyer_DMA_ConsentStatus"
        private const val CONVERSION_DATA_KEY = "DGAppsFlyer_conversion_data"
        private const val SERVER_DATA_KEY = "DGAppsFlyer_server_data"
        private const val RETRY_COUNT = "DGAppsFlyer_retry_count"
    }
}
