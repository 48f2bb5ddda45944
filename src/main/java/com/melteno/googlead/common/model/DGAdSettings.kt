package com.melteno.googlead.common.model

/** Settings handed to the mediation at init: the eCPM (in currency per thousand) it bids, and the user's country. */
class DGAdSettings(val ecpm: Double, val currency: String?) {
    var countryCode: String? = null
}
