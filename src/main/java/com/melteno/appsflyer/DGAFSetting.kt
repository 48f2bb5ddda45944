package com.melteno.appsflyer

import com.melteno.appsflyer.api.DGAFRepository

/**
 * Instances come only from Builder, so build() always runs DGAFRepository.initConfig first.
 */
class DGAFSetting private constructor(
        /**AF dev key which is useing for AF initialization
         */
        var devKey: String,
        /**AF customerUserID which is useing for AF customer id
         */
        var customerUserId: String?,
        /**Enabels AppsFlyer’s Debug SDK, which will output useful debug information from AppsFlyerLib
         * */
        var enableDebug: Boolean,
        /**Enable the AF user AD Revenue
         */
        var isEnableAFAdRevenue: Boolean) {

    class Builder {

        private var customerUserId: String? = null
        private var enableDebug: Boolean = false
        private var isEnableAFAdRevenue: Boolean = false
        /**
         * Defaults to an empty string. build() passes it on without checking it.
         */
        private var devKey: String =  ""
        /**
         * The server secrets are not kept in DGAFSetting. They go only to
         * DGAFRepository.initConfig.
         */
        private var serverSecretNumber: String = ""
        private var serverSecretKey: String = ""

        fun setDevKey(devKey: String): Builder {
            this.devKey = devKey
            return this
        }

        fun setCustomerUserId(customerUserId: String?): Builder {
            this.customerUserId = customerUserId
            return this
        }

        fun setDebug(enableDebug: Boolean): Builder {
            this.enableDebug = enableDebug
            return this
        }

        fun enableAFAdRevenue(isEnabled: Boolean): Builder {
            isEnableAFAdRevenue = isEnabled
            return this
        }

        fun setServerSecretNumber(serverSecretNumber: String): Builder {
            this.serverSecretNumber = serverSecretNumber
            return this
        }

        fun setServerSecretKey(serverSecretKey: String): Builder {
            this.serverSecretKey = serverSecretKey
            return this
        }

        fun build(): DGAFSetting {
            // Set both secrets before calling build(). Each call reinitialises the repository,
            // with empty strings if the setters were skipped.
            DGAFRepository.initConfig(serverSecretNumber, serverSecretKey)
            return DGAFSetting(devKey, customerUserId, enableDebug, isEnableAFAdRevenue)
        }
    }
}
