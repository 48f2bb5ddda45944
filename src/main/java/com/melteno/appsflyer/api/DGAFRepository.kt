/*
 * A singleton repository that calls the attribution endpoint with 10-second connect, read and
 * write timeouts. initConfig stores the secret number and key. Each getAttrParams call then builds
 * fresh headers and passes the request and the callback to the base class's executeApiCall.
 */
package com.melteno.appsflyer.api

import com.melteno.httpclient.DGApiCallback
import com.melteno.httpclient.DGBaseRepository
import com.melteno.httpclient.DGCrypto
import com.melteno.httpclient.DGRetrofitResponse
import com.melteno.httpclient.DGSignatureType
import java.util.UUID
import java.util.concurrent.TimeUnit

internal object DGAFRepository : DGBaseRepository(
    "https://attribution-api.example",
    {
        setReadTimeout(10L, TimeUnit.SECONDS)
        setWriteTimeout(10L, TimeUnit.SECONDS)
        setConnectTimeout(10L, TimeUnit.SECONDS)
    }
) {
    // This is appended to the trace id before signing, so the signed string depends on both
    // values.
    var signatureType: String = DGSignatureType.Client.getName()
    var secretNumber: String = ""
    var secretKey: String = ""

    fun initConfig(secretNumber: String, secretKey: String) {
        DGAFRepository.secretNumber = secretNumber
        DGAFRepository.secretKey = secretKey
    }

    fun getAttrParams(body: DGAFRequest, callback: DGApiCallback<DGRetrofitResponse<DGAFResponse>>) {
        // A new trace id is made for each call. It is both the x-traceid header and part of the
        // signed string, so every request carries a different signature.
        val traceId = UUID.randomUUID().toString()
        executeApiCall(
            DGAFApi::class.java,
            {
                // The four-argument call resolves to DGAFApi's method, not to this object's.
                // secretNumber goes out as x-signId and the keyed signature as x-tsn.
                getAttrParams(traceId, secretNumber, DGCrypto.signature(traceId + signatureType, secretKey), body)
            },
            callback
        )
    }
}
