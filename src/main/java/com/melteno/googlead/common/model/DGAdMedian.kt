package com.melteno.googlead.common.model

/** The mediation that served an ad. */
enum class DGAdMedian { GoogleAdManager, Max }
