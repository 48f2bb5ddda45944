package com.melteno.appsflyer

/**
 * Starts as UnKnown until the SDK is enabled or disabled.
 */
enum class DGAFStatus{
    UnKnown,

    /**Enable AppsFlyer SDK
     */
    Enable,

    /**Disable AppsFlyer SDK
     */
    Disable
}
