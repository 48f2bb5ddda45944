/*
 * Converts between density-independent pixels and physical pixels using the density of the current
 * display metrics.
 */
package com.melteno.googlead.common.utils

import android.content.Context

/** Conversions between dips and pixels by the display density. */
object DGAdDips {
    @JvmStatic
    fun dipsToFloatPixels(dips: Float, context: Context): Float = dips * context.resources.displayMetrics.density

    /**
     * Width in pixels over density, truncated: 1080 pixels at density 2.625 gives 411 dips.
     */
    @JvmStatic
    fun screenWidthAsIntDips(context: Context): Int =
        context.resources.displayMetrics.let { (it.widthPixels / it.density).toInt() }

    @JvmStatic
    fun screenHeightAsIntDips(context: Context): Int =
        context.resources.displayMetrics.let { (it.heightPixels / it.density).toInt() }
}
