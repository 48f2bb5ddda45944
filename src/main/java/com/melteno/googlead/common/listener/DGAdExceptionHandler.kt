package com.melteno.googlead.common.listener

/** Where the ad layer reports crash keys and handled exceptions. */
interface DGAdExceptionHandler {
    fun setExceptionCustomKey(key: String, value: String)
    fun onAdException(exception: Exception)
}
