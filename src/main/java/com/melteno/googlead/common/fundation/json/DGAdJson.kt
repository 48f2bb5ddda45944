package com.melteno.googlead.common.fundation.json

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * A JSON config loaded from url. async() first takes the cached copy of an earlier download (else
 * the listener's assets data) when nothing is held yet, then downloads; a good download replaces
 * the held JSON and the cache. Listener calls come on the main thread; onJsonResponse gets a null
 * error on success.
 */
class DGAdJson(context: Context, private val url: String, version: Int, private val listener: Listener) {
    interface Listener {
        fun getAssetsData(json: DGAdJson, context: Context): String?
        fun onCacheData(json: DGAdJson)
        fun onJsonResponse(json: DGAdJson, error: String?)
    }

    @Volatile
    var jsonObject: JSONObject? = null
        private set
    private val cacheFile = File(context.applicationContext.filesDir, "dgadjson/${Integer.toHexString(url.hashCode())}_$version.json")
    private val main = Handler(Looper.getMainLooper())

    fun async(context: Context) {
        Thread {
            if (jsonObject == null) {
                val local = if (cacheFile.exists()) cacheFile.readText() else listener.getAssetsData(this, context)
                parse(local)?.let { jsonObject = it; main.post { listener.onCacheData(this) } }
            }
            val error = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) "HTTP ${connection.responseCode}" else {
                        val text = connection.inputStream.bufferedReader().use { it.readText() }
                        val json = parse(text) ?: throw JSONException("not a JSON object")
                        jsonObject = json
                        cacheFile.parentFile?.mkdirs()
                        cacheFile.writeText(text)
                        null
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.toString()
            }
            main.post { listener.onJsonResponse(this, error) }
        }.start()
    }

    private fun parse(text: String?): JSONObject? = try {
        text?.let { JSONObject(it) }
    } catch (_: JSONException) {
        null
    }
}
