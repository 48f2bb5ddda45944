/*
 * Receives the outcome of one request: a parsed response or an error.
 */
package com.melteno.httpclient

interface DGApiCallback<T> {
    fun onSuccess(response: T) // 成功回调
    fun onError(error: Throwable) // 失败回调
}
