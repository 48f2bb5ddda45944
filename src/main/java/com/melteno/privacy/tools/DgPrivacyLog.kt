package com.melteno.privacy.tools

import android.util.Log

/**
 * Logcat for the privacy library: debug lines only in debug mode, errors always.
 */
object DgPrivacyLog {
    fun d(tag: String, message: String) {
        if (DGPrivacySetting.getInstance().isDebug) Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
