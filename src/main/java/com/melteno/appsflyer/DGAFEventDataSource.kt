package com.melteno.appsflyer

/**
 * Only read for events named CUSTOM_AD_REVENUE_EVENT_KEY.
 */
interface DGAFEventDataSource {
    /***This field is used as the currency of the revenue of the event in AF report
     */
    val revenueCurrency: String

    /***This field is used with the event key of [DGAFConstant.CUSTOM_AD_REVENUE_EVENT_KEY] in AF report
     */
    val totalRevenue: Double
}
