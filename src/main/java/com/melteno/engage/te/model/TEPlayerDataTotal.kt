/*
 * Holds a player's running totals for payments, level progress, ad revenue and ad views, where
 * several metrics come as a pair: a combined total and an "Only" total.
 */
package com.melteno.engage.te.model

/**
 * Every field is a mutable var that defaults to zero, so a no-argument instance starts empty and
 * can be updated in place.
 */
data class TEPlayerDataTotal(

    //总付费金额（其中iap + ads）
    var payAmountTotal: Float = 0f,

    //总付费金额（只统计iap的）
    var payAmountTotalOnly: Float = 0f,

    //总付费次数
    var payNumTotal: Int = 0,

    //当前关卡
    var clearLevelTotal: Int = 0,

    //游戏过程中，关卡的消耗次数
    var levelConsumeTotal: Int = 0,

    //累计广告收益
    var adsRevenueTotal: Double = 0.0,

    //累计广告收益（只统计ads）
    var adsRevenueTotalOnly: Double = 0.0,

    //观看激励广告的总次数
    var rvWatchTotal: Int = 0,

    //观看激励广告的总次数（只统计rv）
    var rvWatchTotalOnly: Int = 0,

    //观看插屏广告的总次数
    var fsWatchTotal: Int = 0,

    //观看插屏广告的总次数（只统计fs）
    var fsWatchTotalOnly: Int = 0,

    //展示banner广告的总次数
    var bannerWatchTotal: Int = 0

)
