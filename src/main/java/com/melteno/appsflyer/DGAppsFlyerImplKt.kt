@file:JvmName("DGAppsFlyerImplKt")

package com.melteno.appsflyer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Throws(
        JSONException::class
)
/**
 * Nested objects and arrays are converted recursively. A null input gives an empty map. If a
 * JSONException occurs outside debug, the entries collected so far are returned.
 */
internal fun DGAppsFlyerImpl.toMap(jsonObject: JSONObject?): Map<String, Any?> {
    val map: MutableMap<String, Any?> = mutableMapOf()
    if (jsonObject == null) return map
    try {
        val keysItr = jsonObject.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            // org.json gives JSONObject.NULL for null values, and it is stored as is.
            var value: Any? = jsonObject[key]
            if (value is JSONObject) {
                value = this.toMap(value)
            } else if (value is JSONArray) {
                value = this.toList(value)
            }
            map[key] = value
        }
    } catch (e: JSONException) {
        // Debug mode surfaces malformed data by rethrowing the exception.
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
 * Same rules as toMap: arrays become lists, recursion applies, and debug mode rethrows.
 */
private fun DGAppsFlyerImpl.toList(jsonArray: JSONArray?): List<Any> {
    val list = mutableListOf<Any>()
    if (jsonArray == null) return list
    try {
        for (i in 0 until jsonArray.length()) {
            var value: Any? = jsonArray[i]
            if (value is JSONObject) {
                value = this.toMap(value)
            } else if (value is JSONArray) {
                value = this.toList(value)
            }
            list.add(value!!)
        }
    } catch (e: JSONException) {
        if (DGAppsFlyer.shared().isDebug) {
            throw e
        }
    }
    return list
}
