/*
 * Serves as the entry point for the combined mediation adapters. It logs, under one tag, the
 * version labels of the ads SDK and of each bundled network SDK and adapter. It then passes the
 * same context and consent flag to AdmobHelper.initAdmob.
 */
package com.melteno.admobmediationcombine

import android.content.Context
import com.melteno.admob.admobadapter.AdmobHelper
import com.melteno.googlead.common.utils.DGAdLog

/**
 * admob mediation adapter 合并使用的入口
 */
object AdmobMediationHelper {

    /**
     * The context must be an Activity, because initAdmob casts it.
     */
    fun init (context: Context, consent : Boolean){
        DGAdLog.d("admob-Version", "admob : 23.6.0")
        DGAdLog.d("admob-Version", "admob adapter : 23.6.0.0-admobNewCahnnel")
        DGAdLog.d("admob-Version", "fyber : 8.3.5.0")
        DGAdLog.d("admob-Version", "fyber adapter : 8.3.5.0.0-admobNewCahnnel")
        DGAdLog.d("admob-Version", "unity : 4.12.4.0")
        DGAdLog.d("admob-Version", "unity adapter : 4.12.4.0.0-admobNewCahnnel")
        DGAdLog.d("admob-Version", "pangle : 6.5.0.3.0")
        DGAdLog.d("admob-Version", "pangle adapter : 6.5.0.3.0.0-admobNewCahnnel")
        DGAdLog.d("admob-Version", "mintegral : 16.8.61.0")
        DGAdLog.d("admob-Version", "mintegral adapter : 16.8.61.0.0-admobNewCahnnel")
        DGAdLog.d("admob-Version", "bidmachine : 3.2.1.42")
        DGAdLog.d("admob-Version", "bidmachine adapter : 3.2.1.42.0-admobNewCahnnel")
        DGAdLog.d("admob-Version", "mediation adapter : 1.0.6.0-admobNewCahnnel")
        // The version lines are only logged and do not affect initialization.
        AdmobHelper.initAdmob(context,consent)
    }
}
