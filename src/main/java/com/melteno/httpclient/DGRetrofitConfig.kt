/*
 * Builds a Retrofit instance for one base host by collecting OkHttp and Retrofit settings through
 * chained calls and applying them only when build() runs. Interceptors, timeouts and headers go
 * into one shared OkHttpClient.Builder. The converter and call adapter factories are held here
 * until build() passes them to Retrofit.
 */
package com.melteno.httpclient

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit's baseUrl rejects a host that does not parse as an HTTP URL or that has path segments
 * without a trailing slash, so a bad host fails only at build().
 */
class DGRetrofitConfig(private val host: String) {
    private val clientBuilder = OkHttpClient.Builder()
    /**
     * Gson is the default, and setConverterFactory replaces it rather than adding a second
     * converter.
     */
    private var converterFactory: Converter.Factory = GsonConverterFactory.create()
    private val callAdapterFactories = mutableListOf<CallAdapter.Factory>()

    fun build(): Retrofit {
        // Each call builds a new OkHttpClient from the builder's current state, so settings made
        // after one build() reach only later builds.
        return Retrofit.Builder()
            .baseUrl(host)
            .client(clientBuilder.build())
            .addConverterFactory(converterFactory).apply {
                // Factories are registered in the order they were added, and Retrofit asks them in
                // that order.
                this@DGRetrofitConfig.callAdapterFactories.forEach {
                    this.addCallAdapterFactory(it)
                }
            }
            .build()
    }

    /**
     * Every setter returns this config through apply, so calls chain before build().
     */
    fun addInterceptor(interceptor: Interceptor) = apply {
        clientBuilder.addInterceptor(interceptor)
    }

    fun setConverterFactory(factory: Converter.Factory) = apply {
        this.converterFactory = factory
    }

    fun addCallAdapterFactory(factory: CallAdapter.Factory) = apply {
        this.callAdapterFactories.add(factory)
    }

    fun setConnectTimeout(time: Long, unit: TimeUnit) = apply {
        clientBuilder.connectTimeout(time, unit)
    }

    fun setReadTimeout(time: Long, unit: TimeUnit) = apply {
        clientBuilder.readTimeout(time, unit)
    }

    fun setWriteTimeout(time: Long, unit: TimeUnit) = apply {
        clientBuilder.writeTimeout(time, unit)
    }

    /**
     * 自定义header
     */
    fun setHeaders(headers: Map<String, String>) = apply {
        // Each setHeaders call adds another interceptor, and addHeader appends values instead of
        // replacing them, so repeated names give multiple header values.
        clientBuilder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request().newBuilder()
                for (entry in headers.entries) {
                    request.addHeader(entry.key, entry.value)
                }
                return chain.proceed(request.build())
            }
        })
    }
}
