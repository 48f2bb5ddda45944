package com.melteno.engage.te.model

/**
 * 关于实验的一些状态信息会记录
 *
 * @property zk_state 智库开关状态：on/off
 * @property zk_switch 分组开关状态：on/off
 * @property zk_exp_switch 实验开关状态：可能取值为：状态名称
 * @property exp_state 实验状态：open/close
 * @property exp_ban_state 禁止是否允许建立实验：open/close
 * @property acv_switch 是否投放：on/off
 * @property acv_state 投放状态：可能取值为：状态名称
 */
data class TEStateDetail(
    val zk_state: String,
    val zk_switch: String,
    val zk_exp_switch: String,
    val exp_state: String,
    val exp_ban_state: String,
    val acv_switch: String,
    val acv_state: String
)
