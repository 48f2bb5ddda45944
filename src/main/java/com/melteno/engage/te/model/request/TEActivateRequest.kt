/*
 * Request body that pairs an app and id with shared request parameters for activation.
 */
package com.melteno.engage.te.model.request

data class TEActivateRequest(
    val appId: String,
    val id: String,
    val requestParams: TERequestParams
)
