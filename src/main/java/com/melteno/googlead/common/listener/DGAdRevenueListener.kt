package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo

/** Paid event of one impression. */
fun interface DGAdRevenueListener {
    fun onAdRevenuePaid(adInfo: DGAdInfo)
}
