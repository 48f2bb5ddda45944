/*
 * Callback that reports a response, or a failure as a string code and message.
 */
package com.melteno.engage.te.api

interface TESDKCallback<T> {
    fun onSuccess(response: T)
    fun onError(errorCode: String, errorMsg: String)
}
