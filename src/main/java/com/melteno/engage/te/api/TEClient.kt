/*
 * Holds process-wide TE credentials and one Retrofit instance. initialize must run first, because
 * getClient and signature read lateinit state and throw without it. getClient builds a TEApi proxy
 * from that Retrofit, and signature signs a trace id with appKey.
 */
package com.melteno.engage.te.api

import com.melteno.engage.te.model.type.SignatureType
import com.melteno.engage.te.util.TECrypto
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TEClient {
    lateinit var appId: String
        private set
    lateinit var appKey: String
        private set
    lateinit var keyNumber: String
        private set
    private lateinit var retrofit: Retrofit


    fun initialize(baseUrl: String, appId: String, appKey: String, keyNumber: String, timeOut: Long) {
        TEClient.appId = appId
        TEClient.appKey = appKey
        TEClient.keyNumber = keyNumber
        // Only the connect timeout is set, in seconds, so read and write timeouts keep OkHttp
        // defaults.
        val client = OkHttpClient.Builder()
            .connectTimeout(timeOut, TimeUnit.SECONDS)
            .build()
        TEClient.retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getClient(): TEApi {
        if (!::retrofit.isInitialized) {
            throw IllegalStateException("ApiClient is not initialized. Call initialize() with a valid baseUrl first.")
        }
        // A new proxy is created on every call.
        return retrofit.create(TEApi::class.java)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun signature(traceid: String, type: SignatureType = SignatureType.Client): String {
        // The enum name is appended to the trace id, so "abc" with Client signs "abcClient".
        return TECrypto.signature(traceid + type.name, appKey)
    }
}
