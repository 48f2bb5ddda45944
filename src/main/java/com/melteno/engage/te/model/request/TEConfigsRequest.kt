/*
 * Request body asking for configs of several template ids under one app.
 */
package com.melteno.engage.te.model.request

data class TEConfigsRequest(
    val appId: String,
    val templateId: List<String>,
    val requestParams: TERequestParams
)
