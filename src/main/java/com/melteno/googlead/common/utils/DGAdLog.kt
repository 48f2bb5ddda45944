package com.melteno.googlead.common.utils

import android.util.Log

/** Logcat for the ad layer, tags prefixed "DGAd-". */
object DGAdLog {
    fun d(tag: String, message: String) { Log.d("DGAd-$tag", message) }
    fun w(tag: String, message: String) { Log.w("DGAd-$tag", message) }
    fun e(tag: String, message: String) { Log.e("DGAd-$tag", message) }
}
