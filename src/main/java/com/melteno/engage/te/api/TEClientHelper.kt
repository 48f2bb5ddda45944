package com.melteno.engage.te.api

import com.melteno.engage.te.model.TEABtestConfig
import com.melteno.engage.te.model.TEStrategyInfo
import com.melteno.engage.te.model.request.TEActivateRequest
import com.melteno.engage.te.model.request.TEConfigsRequest
import com.melteno.engage.te.model.response.TEResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Requests run on a single scope that is never cancelled, so a call keeps running after its caller
 * is gone and its callback still fires.
 */
object TEClientHelper {
    // CoroutineScope for managing asynchronous operations, using IO dispatcher and SupervisorJob.
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Fetches the strategy configuration list.
     *
     * @param uuid Unique user identifier.
     * @param request Request body.
     * @param callback Callback for handling success or error, invoked on the main thread.
     */
    fun getConfigs(
        uuid: String,
        request: TEConfigsRequest,
        callback: TEApiCallback<TEResponse<List<TEStrategyInfo>>>
    ) {
        coroutineScope.launch {
            try {
                // The signature is computed from this uuid for every call, and the same uuid is
                // sent with it, so they must match.
                val signature = TEClient.signature(uuid)
                val keyNumber = TEClient.keyNumber
                val response = TEClient.getClient().getConfigs(uuid, keyNumber, signature, request)
                // The request runs on the IO dispatcher. Switching to Main here makes success
                // callbacks run on the main thread.
                withContext(Dispatchers.Main) {
                    callback.onSuccess(response)
                }
            } catch (e: Exception) {
                // Any exception from signing or the network call is delivered as an error on the
                // main thread. The SupervisorJob keeps one failed call from cancelling the others
                // on the shared scope.
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

    /**
     * Retrieves A/B test configurations based on the provided [uuid] and [request].
     *
     * @param uuid Unique user identifier (UUID).
     * @param request Request body.
     * @param callback Callback for handling success or error, invoked on the main thread.
     */
    fun getABtests(
        uuid: String,
        request: TEConfigsRequest,
        callback: TEApiCallback<TEResponse<List<TEABtestConfig>>>
    ) {
        coroutineScope.launch {
            try {
                val signature = TEClient.signature(uuid)
                val keyNumber = TEClient.keyNumber
                val response: TEResponse<List<TEABtestConfig>> =
                    TEClient.getClient().getABtests(uuid, keyNumber, signature, request)
                withContext(Dispatchers.Main) {
                    callback.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }


    /**
     * Activates an A/B test group.
     *
     * @param uuid Unique user identifier.
     * @param request Request body.
     * @param callback Callback for handling success or error, invoked on the main thread.
     */
    fun activiateAbtestGroup(
        uuid: String,
        request: TEActivateRequest,
        callback: TEApiCallback<TEResponse<TEABtestConfig>>
    ) {
        coroutineScope.launch {
            try {
                val signature = TEClient.signature(uuid)
                val keyNumber = TEClient.keyNumber
                val response: TEResponse<TEABtestConfig> =
                    TEClient.getClient().activiateAbtestGroup(uuid, keyNumber, signature, request)
                withContext(Dispatchers.Main) {
                    callback.onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }
}
