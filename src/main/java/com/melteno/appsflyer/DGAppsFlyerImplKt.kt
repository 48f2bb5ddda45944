@file:JvmName("DGAppsFlyerImplKt")

package com.melteno.appsflyer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Throws(
        JSONException::class
)
/**
 * Converts a JSONObject to a map, recursing through nested objects and arrays. A null receiver
 * yields an empty map. A JSONException is rethrown only in debug mode; otherwise the partly filled
 * map is returned.
 */
internal fun JSONObject?.toMap(): Map<String, Any> {
    val map: MutableMap<String, Any> = mutableMapOf()
    if (this == null) return map
    try {
        val keysItr = keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            // JSON nulls arrive as JSONObject.NULL, not as Kotlin null, so the value stays
            // non-null.
            var value: Any = this[key]
            if (value is JSONObject) {
                value = value.toMap()
            } else if (value is JSONArray) {
                value = value.toList()
            }
            map[key] = value
        }
    } catch (e: JSONException) {
        // The first call to shared() creates the instance if it does not exist yet.
        if (DGAppsFlyer.shared().isDebug) {
            throw e
        }
    }
    return map
}

@Throws(
        JSONException::class
)
/**
 * Mirrors toMap for arrays and keeps element order by index.
 */
private fun JSONArray?.toList(): List<Any> {
    val list = mutableListOf<Any>()
    if (this == null) return list
    try {
        for (i in 0 until length()) {
            var value: Any = this[i]
            if (value is JSONObject) {
                value = value.toMap()
            } else if (value is JSONArray) {
                value = value.toList()
            }
            list.add(value)
        }
    } catch (e: JSONException) {
        if (DGAppsFlyer.shared().isDebug) {
            throw e
        }
    }
    return list
}
