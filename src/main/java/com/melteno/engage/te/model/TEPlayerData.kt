package com.melteno.engage.te.model

/**
 * All fields default to zero, so TEPlayerData() is a player with nothing recorded.
 */
data class TEPlayerData(

    //总付费金额
    var pa: Float = 0f,

    //总付费次数
    var pn: Int = 0,

    //当前关卡
    var cl: Int = 0,

    //游戏过程中，关卡的消耗次数
    var lc: Int = 0,

    //累计广告收益
    var ar: Double = 0.0,

    //观看激励广告的总次数
    var rw: Int = 0,

    //观看插屏广告的总次数
    var fw: Int = 0,

    //展示banner广告的总次数
    var bw: Int = 0

)
