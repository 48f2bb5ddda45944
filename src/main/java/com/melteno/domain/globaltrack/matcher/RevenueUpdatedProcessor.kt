/*
 * Rewrites revenue for events that have a base, applies any jr_map interval rules, and persists
 * each item it handles through saveTaichiEventItem. Valid items without jr_map pass through
 * unchanged. With jr_map, the rule for the highest start not above the revenue is applied. The
 * result is kept only when it is at least base. Kept items are expanded through toSplitRevenue
 * into the returned list.
 */
package com.melteno.domain.globaltrack.matcher

import android.util.Log
import com.melteno.data.taichi.datastore.model.TaichiEventItem
import com.melteno.data.taichi.datastore.model.toSplitRevenue
import java.math.BigDecimal
import java.math.RoundingMode

class RevenueUpdatedProcessor(
    private val newRevenue: Double,
    private val saveTaichiEventItem: (TaichiEventItem) -> Unit
) : EventListProcessor {
    // 处理配置中设置了jr_map的配置项
    override fun process(list: List<TaichiEventItem>): List<TaichiEventItem> {
        // 嵌套包涵 base, revenue
        return try {
            val result = mutableListOf<TaichiEventItem>()
            // Items whose base is null are skipped entirely: they are neither saved nor returned.
            list.forEach { eventItem ->
                if (eventItem.base != null) {
                    if (eventItem.jr_map == null || eventItem.jr_map?.isEmpty() == true) {
                        // 不存在jr_map，直接放回list
                        result.addAll(eventItem.toSplitRevenue())
                        saveTaichiEventItem(eventItem)
                    } else if (jrmapVerified(eventItem.jr_map!!)) {
                        // 存在jr_map， 根据配置重新计算revenue，区间有前后顺序，逆操作，从大到小重新排序，区间有重叠，则只处理范围小的
                        val jrmapOrdered = eventItem.jr_map!!.sortedByDescending { it[0] }
                        // Suppose the ordered rules are [200,-100,0], [100,0,0.9], [0,0,1]. A
                        // revenue of 250 becomes 150.0, and a revenue of 150 becomes 135.0.
                        val jrMapRevenue = revenueMapped(
                            eventItem.revenue,
                            jrmapOrdered
                        )
                        // Below base, the item is still saved with its original revenue but is
                        // left out of the result.
                        if (jrMapRevenue >= eventItem.base!!) {
                            // 替换 eventItem.revenue
                            eventItem.revenue = jrMapRevenue
                            result.addAll(eventItem.toSplitRevenue())
                            saveTaichiEventItem(eventItem)
                        } else {
                            saveTaichiEventItem(eventItem)
                        }
                        Log.i(
                            "GlobalTrack",
                            "updateRevenue with jrmap: " +
                                "$jrMapRevenue" +
                                " , event: " +
                                "${eventItem.event_name}" +
                                ", jrmapOrdered: " +
                                "$jrmapOrdered"
                        )
                    } else {
                        // 不合法数据，无操作
                    }
                }
            }
            return result
        } catch (e: Exception) {
            Log.e("GlobalTrack", "RevenueUpdatedProcessor process error: " + e.message)
            // Any exception discards the partial result. saveTaichiEventItem calls made before it
            // are not undone.
            emptyList()
        }
    }

    /**
     * Each rule must be exactly [start, addend, factor], with start and factor non-negative. A
     * single bad rule rejects the whole jr_map.
     */
    private fun jrmapVerified(jrmap: List<List<Double>>): Boolean {
        // array[0] >= 0 && array[2] >= 0
        return jrmap.all { it != null && it.size == 3 && it[0] >= 0 && it[2] >= 0 }
    }

    /**
     * 根据配置的区间和操作方法
     * 0~100 100
     * 100~200 *0.9
     * 200~300 -100
     * 实现对revenue的重新映射，返回double精度
     */
    private fun revenueMapped(
        revenue: Double,
        jrMapOrdered: List<List<Double>>
    ): Double {
        // Building from the decimal string keeps values such as 0.1 exact, so the additions and
        // multiplications avoid binary float drift.
        var newRevenue = BigDecimal(revenue.toString())
        var returnValue = revenue
        // 已排序
        for (jrMap in jrMapOrdered) {
            val jrMapBigDecimal = jrMap.map { BigDecimal(it.toString()) }
            val start: BigDecimal = jrMapBigDecimal[0]
            val addend: BigDecimal = jrMapBigDecimal[1]
            val factor: BigDecimal = jrMapBigDecimal[2]
            // Because the rules are sorted by descending start, the first match is the highest
            // interval that contains the revenue.
            if (newRevenue >= start) {
                // 处理+
                if (addend.compareTo(BigDecimal.ZERO) != 0) {
                    // A nonzero addend takes precedence. The factor is used only when the addend
                    // is zero, and a factor of 0 leaves the value unchanged.
                    newRevenue = newRevenue.add(addend)
                } else if (factor > BigDecimal.ZERO) {
                    // 处理×
                    newRevenue = newRevenue.multiply(factor)
                }
                // 保留3位小数
                returnValue = newRevenue.setScale(3, RoundingMode.HALF_EVEN).toDouble()
                // Only one rule is ever applied. The value is rounded to 3 decimals with banker's
                // rounding.
                break
            }
        }

        // If no start is at or below the revenue, the input comes back unrounded and unchanged.
        return returnValue
    }
}
