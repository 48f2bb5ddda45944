/*
 * Reports growth milestones and in-app purchase revenue to Adjust and, through GrowthEvent, to
 * AppsFlyer, by hooking into app lifecycle, game progress and billing callbacks. init must run
 * once to register the three listeners. After that, each app resume runs the login-day and
 * daily-open checks, a new highest level count fires win and dr_level events, and a finished
 * non-test purchase sends revenue. UserPrefs holds the shared state: the highest level count, the
 * last login day, a daily open flag and a comma-joined list of reported order ids. These values
 * stop the same milestone or order from being sent again.
 */
package com.melteno.engage.growth.app

import android.app.Activity
import android.content.Context
import com.melteno.billing.IUnityPurchase
import com.melteno.billing.IUnitySkuDetails
import com.melteno.billing.UnityBillingError
import com.melteno.billing.UnityIap
import com.melteno.billing.UnityIapCallback
import com.melteno.common.AppContext
import com.melteno.common.DGLog
import com.melteno.common.UserPrefs
import com.melteno.engage.growth.core.GrowthEvent
import com.melteno.unityappsflyer.UnityAppsFlyer
import com.zenbevio.melteno.UnityAdjust
import com.zenbevio.melteno.UnityGame
import com.zenbevio.melteno.UnitySta
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Locale

object GrowthApp {
    const val TAG = "GrowthSdk-App"

    private const val DAILY_OPEN_KEY = "com.melteno.engage.growth.app.GrowthApp.dailyOpen"
    private const val ORDER_ID_KEY = "com.melteno.engage.growth.app.GrowthApp.orderId"

    fun init() {
        DGLog.i(TAG, "GrowthSdk-App version: 2.1.0.2-adjust-appsflyer")

        // Sent to both Adjust and AppsFlyer only when UnitySta.isFirstOpen() is true.
        if (UnitySta.isFirstOpen()) {
            UnityAdjust.trackEventByName("app_open1")
            GrowthEvent.logEvent("app_open1", null)
        }

        addAppListener()
        addBillingListener()
        addGameListener()
    }

    private fun addAppListener() {
        AppContext.getInstance().registerAppLifecycleCallbacks(object : AppContext.AppLifecycleCallbacks {
            override fun onAppDidResume(app: Context?) {
                checkLoginDay()
                checkDailyOpen()
            }

            override fun onAppDidPause(app: Context?) {
            }

            override fun onGameDidCreate(activity: Activity?) {
            }

            override fun onGameDidPause(activity: Activity?) {
            }

            override fun onGameDidResume(activity: Activity?) {
            }

            override fun onGameDidDestroy(activity: Activity?) {
            }
        })
    }

    private fun addGameListener() {
        UnityGame.addListener(object : UnityGame.Listener {
            override fun onGameAccountDidChange(accountId: String?) {
            }

            override fun onGameLevelDidChange(winCounts: Int) {
                DGLog.i(TAG, "onGameWinsDidChange: winCounts=$winCounts")

                // Only a count above the stored maximum counts, so a replayed or lower count sends
                // nothing. With 3 stored, counts 3 and 2 are ignored and 4 is stored and reported.
                if (winCounts > UserPrefs.getIntegerForKey("level_complete", 0)) {
                    UserPrefs.setIntegerForKey("level_complete", winCounts)
                    triggerDrLevel(winCounts)
                    // The Adjust token is looked up by a name built from the count, such as
                    // game_win4. A missing token only skips Adjust, and the AppsFlyer event below
                    // is still logged.
                    val token = UnityAdjust.getEventTokenByName("game_win$winCounts")
                    if (!token.isNullOrEmpty()) {
                        UnityAdjust.adjustTrackEvent(token)
                    } else {
                        DGLog.w(TAG, "game_win$winCounts token is not config!")
                    }
                    GrowthEvent.logEvent("game_win$winCounts", null)
                }
            }

            override fun onUserLevelDidChange(level: Int) {
            }

            override fun onGameEvent(eventName: String, params: String?) {
            }
        })
    }

    private fun addBillingListener() {
        UnityIap.getInstance().addCallback(object : UnityIapCallback {
            override fun onIapSetupDidFinish(success: Boolean) {
            }

            override fun onIapQuerySkuDetailDidFail(sku: String?) {
            }

            override fun onIapQuerySkuDetailDidSucceed(skuDetails: Array<out IUnitySkuDetails>?) {
            }

            override fun onIapPurchaseDidStart(sku: String?, details: IUnitySkuDetails?) {
            }

            override fun onIapPurchaseDidRevoke(purchase: IUnityPurchase?) {
                DGLog.i(TAG, "onIapPurchaseDidRevoke: sku=${purchase?.sku} orderId=${purchase?.orderId}")
            }

            override fun onIapPurchaseDidFinish(purchase: IUnityPurchase, details: IUnitySkuDetails?) {
                // Without SKU details there is no price, so nothing is reported.
                if (details == null) {
                    return
                }
                // priceAmountMicros is scaled to whole currency units and multiplied by quantity.
                // For example, 1990000 micros times 2 gives 1.99 * 2 = 3.98.
                val amountQuantity = BigDecimal(details.priceAmountMicros).divide(BigDecimal(1000000)).toDouble() * purchase.quantity
                if (!purchase.isTestOrder) {
                    val orderId = purchase.orderId
                    // The check runs before either network is called, so a callback repeated for
                    // the same order sends no second revenue event.
                    if (isRecord(orderId)) {
                        DGLog.i(TAG, "onIapPurchaseDidFinish: orderId ${purchase.orderId} already recorded")
                        return
                    }

                    DGLog.i(TAG, "onIapPurchaseDidFinish:  revenue=${amountQuantity} ${details.priceCurrencyCode} orderId=${purchase.orderId}")
                    UnityAdjust.onEventIapRevenue(amountQuantity, details.priceCurrencyCode, purchase.orderId)
                    try {
                        // The order id is passed as a JSON string only when it is non-empty, and
                        // null otherwise.
                        UnityAppsFlyer.logRevenueEvent("revenue_iap", amountQuantity, details.priceCurrencyCode, if (orderId.isNotEmpty()) JSONObject().put("orderId", orderId).toString() else null)
                    } catch (e: JSONException) {
                        DGLog.e(TAG, "onIapPurchaseDidFinish: appsflyer revenue_iap json error")
                    }
                    // The id is stored only after both revenue calls, including when the AppsFlyer
                    // JSON fails.
                    recordOrderId(orderId)
                } else {
                    DGLog.i(TAG, "onIapPurchaseDidFinish:  revenue=${amountQuantity} ${details.priceCurrencyCode} orderId=${purchase.orderId} testOrder")
                }
            }

            override fun onIapPurchaseDidFail(sku: String?, details: IUnitySkuDetails?, error: String?, billingError: UnityBillingError?) {
            }

            override fun onIapSubscriptionDidUpdate(purchases: Array<out IUnityPurchase>?) {
            }

        })
    }

    /**
     * Sends dr_level with the count as a string partner parameter. The same JSON string goes to
     * AppsFlyer whether or not an Adjust token exists.
     */
    private fun triggerDrLevel(winCounts: Int) {
        val drLevelToken = UnityAdjust.getEventTokenByName("dr_level")
        val partnerParameters = JSONObject()
        partnerParameters.put("level_complete", winCounts.toString())
        if (!drLevelToken.isNullOrEmpty()) {
            UnityAdjust.trackWithPartnerParameters(drLevelToken, partnerParameters)
            DGLog.i(TAG, "Tapjoy DailyReward token:$drLevelToken params:$partnerParameters")
        } else {
            DGLog.e(TAG, "dr_level token is null!")
        }
        GrowthEvent.logEvent("dr_level", partnerParameters.toString())
    }

    private fun checkLoginDay() {
        val newLoginday = UnitySta.getAppTotalDays()
        val lastLoginday = UserPrefs.getIntegerForKey("${TAG}login_day", 0)
        // Fires only when UnitySta reports more total days than were stored, so repeated resumes
        // on the same day send nothing.
        if (newLoginday > lastLoginday) {
            DGLog.i(TAG, "checkLoginDay: from $lastLoginday to $newLoginday")
            UserPrefs.setIntegerForKey("${TAG}login_day", newLoginday)
            // Login Day
            val token = UnityAdjust.getEventTokenByName("login_day$newLoginday")
            if (!token.isNullOrEmpty()) {
                UnityAdjust.adjustTrackEvent(token)
            } else {
                DGLog.w(TAG, "login_day$newLoginday token is not config!")
            }
            GrowthEvent.logEvent("login_day$newLoginday", null)
        }
    }

    private fun checkDailyOpen() {
        // The flag is read and written through UserPrefs' daily accessors, so daily_open is logged
        // on the first resume and skipped on later resumes while the flag reads true.
        if (UserPrefs.getBoolForKeyDaily(DAILY_OPEN_KEY, false)) {
            return
        }
        GrowthEvent.logEvent("daily_open", null)
        UserPrefs.setBoolForKeyDaily(DAILY_OPEN_KEY, true)
    }

    // Appends the order id to the comma-separated list of recorded orders
    private fun recordOrderId(orderId: String) {
        val orderIdString = UserPrefs.getStringForKey(ORDER_ID_KEY, "")
        // When nothing is stored yet, the empty start gives a leading comma, so "" plus A becomes
        // ",A" and then ",A,B".
        UserPrefs.setStringForKey(ORDER_ID_KEY, String.format(Locale.US, "%s,%s", orderIdString, orderId))
    }

    /**
     * Returns true when the stored comma-joined string contains orderId as a substring.
     */
    private fun isRecord(orderId: String): Boolean {
        val orderIdString = UserPrefs.getStringForKey(ORDER_ID_KEY, "")
        return orderIdString.contains(orderId)
    }

}
