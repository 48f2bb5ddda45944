/*
 * Creates Retrofit service instances on demand and runs calls, turning each into a Result.
 * getService caches one service per interface class under a lock and builds the Retrofit through
 * DGRetrofitConfig. executeSafely blocks on a Call, while executeAsyncSafely runs a suspending
 * block. Both map a non-2xx status to HttpException, a missing body to NullPointerException, and
 * any thrown error to a failure.
 */
package com.melteno.httpclient

import android.util.Log
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class DGRetrofitClient {
    private var retrofit: Retrofit? = null
    private val serviceMap = mutableMapOf<Class<*>, Any>()

    /**
     * 初始化Retrofit
     */
    private fun initRetrofit(
        baseUrl: String,
        config: (DGRetrofitConfig.() -> Unit) = {}
    ): Retrofit {
        Log.d("DGHttpClient", "init http client(1.0.0): $baseUrl")
        return retrofit ?: DGRetrofitConfig(baseUrl).apply(config).build()
    }

    /**
     * 获取服务
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> getService(
        baseUrl: String,
        clazz: Class<T>,
        config: (DGRetrofitConfig.() -> Unit) = {}
    ): T {
        // The cache is keyed by class alone, so a later call for the same class with another
        // baseUrl or config still gets the first service.
        return serviceMap.getOrPut(clazz) {
            initRetrofit(baseUrl, config).create(clazz) as Any
        } as T
    }

    /**
     * 执行网络请求
     */
    fun <T> executeSafely(call: Call<T>): Result<T> {
        return try {
            val response = call.execute()
            if (response.isSuccessful) {
                Result.success(
                    response.body() ?: throw NullPointerException("Response body is null")
                )
            } else Result.failure(HttpException(response))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * 安全执行异步 Retrofit 请求（返回 Result<T>）
     */
    suspend fun <T> executeAsyncSafely(block: suspend () -> Response<T>): Result<T> {
        return try {
            val response = block()
            if (response.isSuccessful) {
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(NullPointerException("Response body is null"))
            } else Result.failure(HttpException(response))
        } catch (e: Throwable) {
            // Catching Throwable also turns coroutine cancellation into a failed Result instead of
            // rethrowing it.
            Result.failure(e)
        }
    }
}
