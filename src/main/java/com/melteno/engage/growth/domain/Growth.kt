/*
 * Starts the growth SDK by logging its version, then initializing the core module with the app
 * version name and code, followed by the app, in-app-ad and legacy modules.
 */
package com.melteno.engage.growth.domain

import com.melteno.common.DGLog
import com.melteno.engage.growth.app.GrowthApp
import com.melteno.engage.growth.core.GrowthCore
import com.melteno.engage.growth.iaa.GrowthIAA
import com.melteno.engage.growth.legacy.GrowthLegacy

object Growth {
    const val TAG = "GrowthSdk"

    fun init(versionName: String, versionCode: Int) {
        DGLog.i(TAG, "GrowthSdk version: 2.3.0")

        GrowthCore.init(versionName, versionCode)
        GrowthApp.init()
        GrowthIAA.init()
        GrowthLegacy.init()
    }
}
