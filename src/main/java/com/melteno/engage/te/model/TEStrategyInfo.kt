package com.melteno.engage.te.model

//策略信息：模板id、策略id、回执属性和配置参数
data class TEStrategyInfo(
    val tplId: String,
    val strategyId: String,
    val opsReceiptProperties: Map<String, Any>,
    val configParams: Map<String, Any>
)
