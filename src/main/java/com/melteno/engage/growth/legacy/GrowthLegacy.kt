/*
 * Starts the legacy growth module. It logs its version, reports the app open with UnitySta's
 * first-open flag, and then passes each country code change from UnitySta to Legacy.
 */
package com.melteno.engage.growth.legacy

import com.melteno.common.DGLog
import com.zenbevio.melteno.Legacy
import com.zenbevio.melteno.UnitySta

object GrowthLegacy {
    const val TAG = "GrowthSdk-Legacy"
    fun init() {
        DGLog.i(TAG, "GrowthSdk-Legacy version: 1.1.0.1-adjust-appsflyer")
        Legacy.onAppOpen(UnitySta.isFirstOpen())
        UnitySta.addListener(object : UnitySta.Listener {
            override fun onCountryCodeDidChange(countryCode: String) {
                Legacy.setCountryCode(countryCode)
            }

            // Ad count and ad revenue changes are ignored here.
            override fun onAdCountDidChange() {
            }

            override fun onAdRevenueDidChange(revenue: Double) {
            }
        })
    }
}
