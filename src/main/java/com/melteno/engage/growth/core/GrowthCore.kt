/*
 * Loads a comma-separated event filter from the asset growth.txt into eventList, which GrowthEvent
 * reads, then enables ad revenue and reports the app open to UnitySta. Until init runs, eventList
 * is empty and every event passes.
 */
package com.melteno.engage.growth.core

import com.melteno.common.AppContext
import com.melteno.common.DGLog
import com.melteno.common.util.FileUtil
import com.zenbevio.melteno.UnitySta

object GrowthCore {

    private const val TAG = "GrowthSdk-Core"

    var eventList: List<String> = listOf()
        private set

    fun init(versionName: String, versionCode: Int) {
        DGLog.i(TAG, "GrowthSdk-Core version: 1.0.2.1-adjust-appsflyer")

        val eventStr = FileUtil.readAssetFileData(AppContext.getContext(), "growth.txt")
        // A missing or empty asset leaves eventList empty. split does not trim entries.
        if (!eventStr.isNullOrEmpty()) {
            eventList = eventStr.split(",")
        }
        if (AppContext.getInstance().isEnableLog) {
            for (event in eventList) {
                DGLog.i(TAG, "read event: $event")
            }
        }

        UnitySta.setAdRevenueEnabled(true)
        UnitySta.onAppOpen(versionName, versionCode)
    }

}
