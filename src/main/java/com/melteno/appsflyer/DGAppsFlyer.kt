/*
 * Gives callers one lazily created DGAppsFlyerImpl, exposed through shared() only as DGAFListener.
 */
package com.melteno.appsflyer

import kotlin.jvm.JvmStatic

class DGAppsFlyer {

    companion object {

        private val instance: Lazy<DGAppsFlyerImpl> = lazy { DGAppsFlyerImpl() }

        private val impl: DGAFListener get() = instance.value

        @JvmStatic
        fun shared(): DGAFListener {
            return impl
        }
    }
}
