/*
 * The attribution result, read by Gson from media_source_server and campaign_server.
 */
package com.melteno.appsflyer.api

import com.google.gson.annotations.SerializedName

data class DGAFResponse(
    @SerializedName("media_source_server")
    var mediaSource: String,
    @SerializedName("campaign_server")
    var campaign: String,
)
