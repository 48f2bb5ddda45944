package com.melteno.appsflyer

/**
 * The first three constants hold key names, not the keys' values.
 */
object DGAFConstant {

    //AF DEV KEY
    const val DEV_KEY = "com.melteno.appsflyer.dev_key"

    //AF secret key
    const val SECRET_KEY = "com.melteno.appsflyer.secret_key"

    //AF secret number
    const val SECRET_NUMBER = "com.melteno.appsflyer.secret_number"

    //median name
    const val MEDIAN_NAME_KEY = "median_name"

    //custom ad revenue event key
    const val CUSTOM_AD_REVENUE_EVENT_KEY = "af_iaa_revenue"
}
