/*
 * Forwards an event to AppsFlyer only when the filter list is empty or names it.
 */
package com.melteno.engage.growth.core

import com.melteno.unityappsflyer.UnityAppsFlyer

object GrowthEvent {

    fun logEvent(eventName: String, eventParams: String?) {
        if (GrowthCore.eventList.isEmpty() || GrowthCore.eventList.contains(eventName)) {
            UnityAppsFlyer.logEvent(eventName, eventParams)
        }
    }

}
