/*
 * Process-wide holder through which the ad layer reads remote values: the app installs a Listener,
 * and each lookup asks it with a default and falls back to that default when no listener is set.
 */
package com.melteno.googlead.common.model

/** Remote values the ad layer reads through the app's listener; without one, the defaults. */
class DGAdRemoteConfig private constructor() {
    interface Listener {
        fun getBoolForKey(key: String, defaultValue: Boolean): Boolean
        fun getIntForKey(key: String, defaultValue: Int): Int
        fun getDoubleForKey(key: String, defaultValue: Double): Double
        fun getStringForKey(key: String, defaultValue: String?): String?
    }

    var listener: Listener? = null

    /**
     * Example: with no listener, getDouble("k", 1.5) returns 1.5.
     */
    fun getDouble(key: String, defaultValue: Double): Double = listener?.getDoubleForKey(key, defaultValue) ?: defaultValue

    companion object {
        /**
         * Created eagerly, so every caller shares one listener slot.
         */
        private val instance = DGAdRemoteConfig()

        @JvmStatic
        fun getInstance(): DGAdRemoteConfig = instance
    }
}
