/*
 * The contract for an event router: callers register EventTrackingListener platforms, choose a
 * default platform, then track events and set, unset or clear super properties, either on the
 * default platform or on named ones.
 */
package com.melteno.eventtracking

import org.json.JSONObject

/**
 * Routes events and super properties to registered platforms; the overloads without platforms
 * target the default platform.
 */
interface IEventTracking {
    fun getVersion(): String

    fun setEnable(isEnabled: Boolean)

    /**
     * Listeners are matched to the platforms named in calls by their platformName().
     */
    fun registerListener(listener: EventTrackingListener)

    fun unregisterListener(listener: EventTrackingListener)

    fun setDefaultPlatform(platform: String)

    fun track(eventName: String, eventParams: JSONObject?)

    fun track(eventName: String, eventParams: JSONObject?, eventPlatforms: Array<String>)

    fun setSuperProperty(superProperty: JSONObject)

    fun setSuperProperty(superProperty: JSONObject, eventPlatforms: Array<String>)

    fun unsetSuperProperty(keys: Array<String>)

    fun unsetSuperProperty(keys: Array<String>, eventPlatforms: Array<String>)

    fun clearSuperProperty()

    fun clearSuperProperty(eventPlatforms: Array<String>)
}
