/*
 * An A/B experiment entry from getABtests, holding its assigned group and strategy, activation
 * conditions and receipt properties.
 */
package com.melteno.engage.te.model

data class TEABtestConfig(
    val id: String,
    val expId: Long,
    val experimentStatus: Int,
    val activateConditions: Map<String, Any>,
    val activateMod: Int,
    val experimentTplId: String,
    val timeDuration: Int,
    val abGroup: TEABtestGroup,
    val enterGroupRatio: Int,
    val dayLimitNum: Int,
    val state_detail: TEStateDetail,
    val opsReceiptProperties: Map<String, Any>
)
