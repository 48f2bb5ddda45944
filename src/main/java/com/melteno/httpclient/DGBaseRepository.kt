/*
 * Runs typed Retrofit calls on a background IO scope and reports each outcome on the main thread.
 * executeApiCall gets the service from this repository's own DGRetrofitClient, wraps the call in a
 * Result, then hands a success or an error to the callback. cleanup cancels all pending calls.
 */
package com.melteno.httpclient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

abstract class DGBaseRepository(
    private val baseUrl: String,
    private val config: (DGRetrofitConfig.() -> Unit) = {}
) {
    // SupervisorJob keeps one failed call from cancelling the others in this scope.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val client = DGRetrofitClient()

    fun <A, T> executeApiCall(
        clazz: Class<A>,
        apiCall: suspend A.() -> Response<DGRetrofitResponse<T>>,
        callback: DGApiCallback<DGRetrofitResponse<T>>
    ) {
        scope.launch {
            // 获取 API 服务
            val service = client.getService(baseUrl, clazz, config)

            // 执行 Retrofit 请求
            val result = client.executeAsyncSafely { service.apiCall() }

            // 切换到主线程回调
            if (result.isSuccess) {
                withContext(Dispatchers.Main) {
                    callback.onSuccess(result.getOrThrow())
                }
            }
            // Only a failed Result carries an exception, so each call triggers exactly one of the
            // two callbacks.
            result.exceptionOrNull()?.let {
                withContext(Dispatchers.Main) { callback.onError(it) }
            }
        }
    }

    /**
     * 取消所有协程
     */
    fun cleanup() {
        // A cancelled scope stays cancelled, so later executeApiCall calls run nothing.
        scope.cancel("Repository scope canceled")
    }
}
