/*
 * Holds one API reply: an error code, a message, a tsn string, and the payload from props, which
 * is null when absent.
 */
package com.melteno.httpclient

import com.google.gson.annotations.SerializedName

data class DGRetrofitResponse<T>(
        @SerializedName("error") val error: Int,
        @SerializedName("errormsg") val errorMsg: String,
        @SerializedName("tsn") val tsn: String,
        @SerializedName("props") val data: T? = null
)
