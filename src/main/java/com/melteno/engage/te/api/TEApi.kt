/*
 * Declares the Retrofit calls to the TE service: fetching A/B tests, fetching configs, and
 * activating an A/B test group. Each call is a suspending POST. It sends trace, sign-id and tsn
 * headers with a Gson-serialised body and returns a TEResponse wrapper.
 */
package com.melteno.engage.te.api

import com.melteno.engage.te.model.TEABtestConfig
import com.melteno.engage.te.model.TEStrategyInfo
import com.melteno.engage.te.model.request.TEActivateRequest
import com.melteno.engage.te.model.request.TEConfigsRequest
import com.melteno.engage.te.model.response.TEResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TEApi {

    /**
     * getABtests and getConfigs take the same request body type but decode different payload
     * lists.
     */
    @POST("/v1/api/getABtests")
    suspend fun getABtests(
        @Header("x-traceid") traceId: String,
        @Header("x-signId") signId: String,
        @Header("x-tsn") tsn: String,
        @Body body: TEConfigsRequest
    ): TEResponse<List<TEABtestConfig>>

    @POST("/v1/api/getConfigs")
    suspend fun getConfigs(
        @Header("x-traceid") traceId: String,
        @Header("x-signId") signId: String,
        @Header("x-tsn") tsn: String,
        @Body body: TEConfigsRequest
    ): TEResponse<List<TEStrategyInfo>>

    // 激活 AB测试分组
    @POST("/v1/api/activiateAbtestGroup")
    suspend fun activiateAbtestGroup(
        @Header("x-traceid") traceId: String,
        @Header("x-signId") signId: String,
        @Header("x-tsn") tsn: String,
        @Body body: TEActivateRequest
    ): TEResponse<TEABtestConfig>
}
