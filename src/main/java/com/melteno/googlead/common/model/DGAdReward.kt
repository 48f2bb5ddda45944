package com.melteno.googlead.common.model

/** What a rewarded video grants. */
data class DGAdReward(val label: String, val amount: Int)
