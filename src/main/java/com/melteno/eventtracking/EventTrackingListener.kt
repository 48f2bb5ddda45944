package com.melteno.eventtracking

import org.json.JSONObject

/**
 * An analytics platform that EventTracking delivers to when a call targets its platformName.
 */
interface EventTrackingListener {
    fun platformName(): String

    fun onTrack(eventName: String, eventParams: JSONObject?)

    fun onSetSuperProperty(superProperty: JSONObject)

    fun onUnsetSuperProperty(keys: Array<String>)

    fun onClearSuperProperty()
}
