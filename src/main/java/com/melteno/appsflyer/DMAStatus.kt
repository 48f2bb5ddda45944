package com.melteno.appsflyer

/**
 * Starts as UnKnown until consent is answered as Yes or No.
 */
enum class DMAStatus{
    UnKnown,

    /**DMA consent given
     */
    Yes,

    /**DMA consent not given
     */
    No
}
