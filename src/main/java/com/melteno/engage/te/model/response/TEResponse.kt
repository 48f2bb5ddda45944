package com.melteno.engage.te.model.response

/**
 * TE 服务器返回数据基本类型
 */
data class TEResponse<T>(
    val error: Int,
    val errormsg: String,
    val tsn: String,
    val data: T? = null
)
