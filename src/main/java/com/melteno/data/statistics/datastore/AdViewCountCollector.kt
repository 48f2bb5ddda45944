/*
 * Mirrors the click collector, but reads the view entry: each emitted Preferences snapshot becomes
 * one Int view count. The parsed map is keyed by (AdType, AdLevel) pairs, and a null adType or
 * adLevel matches every value of that part of the key.
 */
package com.melteno.data.statistics.datastore

import androidx.datastore.preferences.core.Preferences
import com.melteno.common.model.statistics.AdLevel
import com.melteno.common.model.statistics.AdType
import kotlinx.coroutines.flow.FlowCollector

/**
 * 自定义收集器，将 Flow<Preferences> 转换为 Flow<Int>
 */
private class AdViewCountCollector<T>(
    private val collector: FlowCollector<Int>,
    private val dataSource: AdStatisticsDataSource,
    private val adType: AdType?,
    private val adLevel: AdLevel?
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A snapshot without a view entry counts as an empty map and yields 0.
        val statsMap = (value as Preferences)[AdStatisticsDataSource.AD_VIEW_KEY]
            ?.let { dataSource.parseAsAdStatistics(it) } ?: emptyMap()

        // The exact-pair lookup returns 0 for an absent pair. The mixed case filters on the one
        // given field, so adLevel=L1 alone over {(A,L1)=1, (B,L1)=6, (A,L2)=2} gives 7.
        val count = when {
            adType != null && adLevel != null -> {
                statsMap[adType to adLevel] ?: 0
            }
            adType == null && adLevel == null -> {
                statsMap.values.sum()
            }
            else -> {
                statsMap
                    .filter { (key, _) ->
                        val (type, level) = key
                        (adType == null || type == adType) &&
                        (adLevel == null || level == adLevel)
                    }
                    .values
                    .sum()
            }
        }
        // The result is forwarded to the wrapped collector once for each upstream value.
        collector.emit(count)
    }
}
