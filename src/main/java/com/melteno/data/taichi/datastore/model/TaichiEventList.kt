/*
 * Wraps a mutable list of TaichiEventItem and supports lookup by event name, copying revenue in
 * from another list, and country filtering into a new list.
 */
package com.melteno.data.taichi.datastore.model

import com.melteno.common.global.model.statistics.Country

class TaichiEventList(val eventItems: MutableList<TaichiEventItem>) {

    fun mergeList(existedTaichiEventList: TaichiEventList) {
        // merge eventItems with existedTaichiEventList.eventItems
        with(existedTaichiEventList) {

            // Inside with, eventItems is the other list's items. Each of them looks up the first
            // item of the same name in this list and overwrites its revenue in place. Names absent
            // from this list are ignored.
            eventItems.forEach {
                val existedItem = this@TaichiEventList.findByEventName(it.event_name)
                if (existedItem != null) {
                    // update revenue
                    existedItem.revenue = it.revenue
                }
            }
        }
    }

    fun findByEventName(eventName: String): TaichiEventItem? =
        this.eventItems.find { it.event_name == eventName }

    fun filterByCountryCode(country: Country): TaichiEventList {
        return TaichiEventList(
            eventItems.filter {
                // An item with an empty country_code applies to every country, so it is kept for
                // any country given.
                it.country_code.contains(country) || it.country_code.isEmpty()
            }.toMutableList()
        )
    }
}
