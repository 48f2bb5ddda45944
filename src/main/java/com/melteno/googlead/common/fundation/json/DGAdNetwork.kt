/*
 * Gives the ad layer one shared object that reads the device's active network from the system
 * connectivity service, so callers can check connectivity before ad work.
 */
package com.melteno.googlead.common.fundation.json

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/** The device's connectivity. */
class DGAdNetwork private constructor(private val context: Context) {
    /** The active network, null when there is none. */
    @Suppress("DEPRECATION")
    fun getNetworkInfo(): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var instance: DGAdNetwork? = null

        /**
         * Double-checked locking: the second read inside the lock stops two first callers from
         * building two objects, and the application context is stored in place of the caller's
         * context.
         */
        fun getInstance(context: Context): DGAdNetwork =
            instance ?: synchronized(this) { instance ?: DGAdNetwork(context.applicationContext).also { instance = it } }
    }
}
