package com.melteno.googlead.common.model

/** What a rewarded video grants. */
class DGAdReward
