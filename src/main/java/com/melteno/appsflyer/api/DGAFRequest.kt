/*
 * The request body, serialized by Gson with the keys app_id and customer_user_id.
 */
package com.melteno.appsflyer.api

import com.google.gson.annotations.SerializedName

data class DGAFRequest(
    @SerializedName("app_id")
    var appId: String,
    @SerializedName("customer_user_id")
    var customerUserId: String,
)
