package com.melteno.engage.te.model

// ABtest 分组信息
data class TEABtestGroup(
    val abTreatmentId: Int,
    val configAbTreatmentId: Int,
    val abGroupId: Int,
    val abBucketId: Int,
    val ifReverse: Int,
    val reverseTreatmentId: Int,
    // 分组策略
    val groupStrategy: TEStrategyInfo,
    val abGroupName: String,
    val abTreatmentName: String
)
