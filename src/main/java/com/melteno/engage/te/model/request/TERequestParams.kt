/*
 * Holds a player's attribution details and behaviour statistics in one mutable data class, with no
 * logic of its own. The fields fall into groups: identity and traffic-source strings, then game
 * progress and activity-day counters, then eight-field blocks. The blocks cover payment amount,
 * payment count, cleared levels, consumed steps, ad revenue, and rewarded-video, interstitial and
 * banner ad views. Each block has the same eight slots: cumulative total, highest single day,
 * daily average, current day, highest single week, weekly average, current week and latest seven
 * days. Nothing here computes or checks these values, so whoever builds an instance must keep each
 * block consistent.
 */
package com.melteno.engage.te.model.request

/**
 * All six string fields default to null, while every numeric field defaults to zero. So
 * TERequestParams() gives a zero baseline that can be filled in field by field through the var
 * properties, and a numeric field becomes null only if a caller sets it that way. Counts are Int,
 * averages and payment amounts are Float, and ad revenue is Double. For example, an average of 3.5
 * cleared levels per day fits in avg_clearlevel_Day, where an Int field would lose the half. As a
 * data class, it gets equals, hashCode, toString and copy over all these fields, so copy(level =
 * 5) returns a new instance that differs only in level.
 */
data class TERequestParams(
//-------基础参数
    var userId: String? = null,                     //用户id
    var ad_network: String? = null,                 //广告来源
    var country: String? = null,                    //用户国家
    var version: String? = null,                    //引擎包版本号
//-------买量相关参数
    var media_source: String? = null,               //流量来源（媒体）
    var campaign: String? = null,                   //广告系列
//-------游戏相关参数
    var level: Int? = 0,                            //当前最高关卡（累计打关）
//-------用户相关参数（用户带入）
    var cohortDay: Int? = 0,
    var activeDay: Int? = 0,                        //活跃天数
    var newActiveDay: Int? = 0,                     //最近活跃天距登录天数
//-------eROAS参数
    var total_paid_amount: Float? = 0.0f,           //累计付款额（总充值）
    var max_paid_amount_Day: Float? = 0.0f,         //单日最高付款额
    var avg_paid_amount_Day: Float? = 0.0f,         //平均一日付款额（当前充值天数）
    var paid_amount_curDay: Float? = 0.0f,          //当日充值
    var max_paid_amount_Week: Float? = 0.0f,         //单周最高付款额
    var avg_paid_amount_Week: Float? = 0.0f,         //平均一周充值（当前注册天数）
    var paid_amount_curWeek: Float? = 0.0f,          //本周充值
    var paid_amount_latest7day: Float? = 0.0f,      //最近7日充值
//-------pro3参数
    //累计付款次数（总充值次数）
    var total_paid_num: Int? = 0,
    //单日最高付款次数
    var max_paid_num_Day: Int? = 0,
    //平均一日付款次数（当前充值天数）
    var avg_paid_num_Day: Float? = 0.0f,
    //当日充值次数
    var paid_num_curDay: Int? = 0,
    //单周最高付款次数
    var max_paid_num_Week: Int? = 0,
    //平均一周付款次数（当前注册天数）
    var avg_paid_num_Week: Float? = 0.0f,
    //本周充值次数
    var paid_num_curWeek: Int? = 0,
    //最近7日充值次数
    var paid_num_latest7day: Int? = 0,
    //累计打关数
    var total_clearlevel: Int? = 0,
    //单日最高打关数
    var max_clearlevel_Day: Int? = 0,
    //平均一日打关数（当前注册天数）
    var avg_clearlevel_Day: Float? = 0.0f,
    //当日打关数
    var clearlevel_curDay: Int? = 0,
    //单周最高打关数
    var max_clearlevel_Week: Int? = 0,
    //平均一周打关数（当前注册天数）
    var avg_clearlevel_Week: Float? = 0.0f,
    //本周打关数
    var clearlevel_curWeek: Int? = 0,
    //最近7日打关数
    var clearlevel_latest7day: Int? = 0,
    //累计消耗步数
    var total_levelconsume_factual: Int? = 0,
    //单日最高消耗步数
    var max_levelconsume_Day: Int? = 0,
    //平均一日消耗步数（当前注册天数）
    var avg_levelconsume_Day: Float? = 0.0f,
    //当日消耗步数
    var levelconsume_curDay: Int? = 0,
    //单周最高消耗步数
    var max_levelconsume_Week: Int? = 0,
    //平均一周消耗步数（当前注册天数）
    var avg_levelconsume_Week: Float? = 0.0f,
    //本周消耗步数
    var levelconsume_curWeek: Int? = 0,
    //最近7日消耗步数
    var levelconsume_latest7day: Int? = 0,
    //累计广告收益
    var total_ads_revenue: Double? = 0.0,
    //单日最高广告收益
    var max_ads_revenue_Day: Double? = 0.0,
    //平均一日广告收益（当前注册天数）
    var avg_ads_revenue_Day: Double? = 0.0,
    //当日广告收益
    var ads_revenue_curDay: Double? = 0.0,
    //单周最高广告收益
    var max_ads_revenue_Week: Double? = 0.0,
    //平均一周广告收益（当前注册天数）
    var avg_ads_revenue_Week: Double? = 0.0,
    //本周广告收益
    var ads_revenue_curWeek: Double? = 0.0,
    //最近7日广告收益
    var ads_revenue_latest7day: Double? = 0.0,
    //累计观看RV广告（激励视频）次数
    var total_rv_watch_num: Int? = 0,
    //单日最高观看RV广告（激励视频）次数
    var max_rv_watch_num_Day: Int? = 0,
    //平均一日观看RV广告（激励视频）次数（当前注册天数）
    var avg_rv_watch_num_Day: Float? = 0.0f,
    //当日观看RV广告（激励视频）次数
    var rv_watch_num_curDay: Int? = 0,
    //单周最高观看RV广告（激励视频）次数
    var max_rv_watch_num_Week: Int? = 0,
    //平均一周观看RV广告（激励视频）次数（当前注册天数）
    var avg_rv_watch_num_Week: Float? = 0.0f,
    //本周观看RV广告（激励视频）次数
    var rv_watch_num_curWeek: Int? = 0,
    //最近7日观看RV广告（激励视频）次数
    var rv_watch_num_latest7day: Int? = 0,
    //累计观看IS广告（插屏视频）次数
    var total_fs_watch_num: Int? = 0,
    //单日最高观看IS广告（插屏视频）次数
    var max_fs_watch_num_Day: Int? = 0,
    //平均一日观看IS广告（插屏视频）次数（当前注册天数）
    var avg_fs_watch_num_Day: Float? = 0.0f,
    //当日观看IS广告（插屏视频）次数
    var fs_watch_num_curDay: Int? = 0,
    //单周最高观看IS广告（插屏视频）次数
    var max_fs_watch_num_Week: Int? = 0,
    //平均一周观看IS广告（插屏视频）次数（当前注册天数）
    var avg_fs_watch_num_Week: Float? = 0.0f,
    //本周观看IS广告（插屏视频）次数
    var fs_watch_num_curWeek: Int? = 0,
    //最近7日观看IS广告（插屏视频）次数
    var fs_watch_num_latest7day: Int? = 0,
    //累计观看Banner广告次数
    var total_banner_watch_num: Int? = 0,
    //单日最高观看Banner广告次数
    var max_banner_watch_num_Day: Int? = 0,
    //平均一日观看Banner广告次数（当前注册天数）
    var avg_banner_watch_num_Day: Float? = 0.0f,
    //当日观看Banner广告次数
    var banner_watch_num_curDay: Int? = 0,
    //单周最高观看Banner广告次数
    var max_banner_watch_num_Week: Int? = 0,
    //平均一周观看Banner广告次数（当前注册天数）
    var avg_banner_watch_num_Week: Float? = 0.0f,
    //本周观看Banner广告次数
    var banner_watch_num_curWeek: Int? = 0,
    //最近7日观看Banner广告次数
    var banner_watch_num_latest7day: Int? = 0,
)
