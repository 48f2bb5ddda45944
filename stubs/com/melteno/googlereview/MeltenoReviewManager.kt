/*
 * Stand-in for the Play in-app review service behind the review manager: a review request loads on the main
 * looper and answers loadResult; show answers showResult(true) once for a loaded request, false otherwise.
 */
package com.melteno.googlereview

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.function.Consumer

object MeltenoReviewManager {
    private const val TAG = "MeltenoReview"
    private var showResult: Consumer<Boolean>? = null
    private var loadResult: Runnable? = null
    private var loaded = false

    fun init(showResult: Consumer<Boolean>, loadResult: Runnable) {
        this.showResult = showResult
        this.loadResult = loadResult
        loaded = false
    }

    fun loadReview() {
        Handler(Looper.getMainLooper()).post {
            loaded = true
            Log.d(TAG, "review info loaded")
            loadResult?.run()
        }
    }

    fun showReview() {
        val showed = loaded
        loaded = false
        Log.d(TAG, "review flow shown: $showed")
        showResult?.accept(showed)
    }
}
