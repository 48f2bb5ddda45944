/*
 * Callback that receives either the response or the Throwable that failed.
 */
package com.melteno.engage.te.api

interface TEApiCallback<T> {

    fun onSuccess(response: T)
    fun onError(error: Throwable)
}
