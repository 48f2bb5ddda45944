/*
 * Declares the Retrofit POST that fetches attribution properties, sending x-traceid, x-signId and
 * x-tsn headers with the JSON body and returning the wrapped response.
 */
package com.melteno.appsflyer.api

import com.melteno.httpclient.DGRetrofitResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface DGAFApi {
    @POST("/af/getAttributionProps")
    suspend fun getAttrParams(
        @Header("x-traceid") traceId: String,
        @Header("x-signId") signId: String,
        @Header("x-tsn") tsn: String,
        @Body body: DGAFRequest
    ): Response<DGRetrofitResponse<DGAFResponse>>
}
