/*
 * Loads one JSON config per URL and refreshes it in the background. It first tries a cached file
 * named from the URL's MD5 and version, then an asset that is decrypted when a crypto handler is
 * set, and then sends a Volley GET that carries the ETag saved from the last good response.
 * asyncRequestConfig drives the whole path. Results reach the caller only through the
 * DGAdJsonListener, so it must be set before the call. When the server answers with "err", fails
 * or sends unparseable JSON, the local text is reported instead. mReq blocks overlapping requests,
 * and mUpdateTime with mExpireTime decides whether a refresh is due.
 */
package com.melteno.googlead.common.fundation.json

import android.content.Context
import android.text.TextUtils
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class NewDGAdJson(context: Context) {
    /**
     * Keeping the application context rather than the passed one stops an Activity from being
     * retained through this object.
     */
    private val mContext: Context = context.applicationContext
    /**
     * The last parsed config. Once it is set, later calls skip the file and asset reads.
     */
    private var mJsonObject: JSONObject? = null
    /**
     * Zero means never refreshed, which makes isDirty true. It is stamped on a successful response
     * or when the request reports an ETag match.
     */
    private var mUpdateTime: Long = 0L
    private var mExpireTime: Long = 0L
    /**
     * Non-null while a request is in flight. Both callbacks clear it.
     */
    private var mReq: DGAdJsonObjectRequest? = null
    /**
     * Set to false only by an AuthFailureError, and nothing shown sets it back.
     */
    private var mIsValid = true
    private var dgAdJsonListener: DGAdJsonListener? = null

    init {
        DGAdLog.d("Version", "melteno_ad_common_version : 3.2.0.2-batchUpdate_columbus");
    }

    fun isValid(): Boolean {
        return mIsValid
    }

    interface DGAdJsonListener {
        fun onSuccess(result: String?)
    }

    fun setDgAdJsonListener(dgAdJsonListener: DGAdJsonListener) {
        this.dgAdJsonListener = dgAdJsonListener
    }


    // A refresh is needed when the config was never updated or its expiry time has passed
    private fun isDirty(): Boolean {
        return mUpdateTime <= 0 || (mExpireTime > 0 && mExpireTime <= System.currentTimeMillis())
    }

    fun asyncRequestConfig(
        context: Context, url: String, filePath: String, defaultFilePath: String,
        version: Int
    ) {
        // When a request is already pending or the config is fresh, the call does nothing and the
        // listener is not called.
        if (isDirty() && null == mReq) {
            // With version 3 the key is the 32-hex-digit MD5 followed by "3". With version 0 or
            // below it is the bare MD5.
            val cacheKey: String = if (version > 0) {
                String.format("%s%d", md5(url), version)
            } else {
                md5(url).toString()
            }
            var localData: String? = null
            if (mJsonObject == null) {
                val file = DGAdFileHelper.getFilePath(mContext, cacheKey)
                // The debug flag skips the cached file, so only the assets feed the local config.
                if (DGAdFileHelper.isFileExists(file) && !(DataTransferStation.getDebugSettings()
                        .optBoolean("isOnlyUseLocalConfig"))
                ) {
                    localData = DGAdFileHelper.readFile(file)
                    if (localData != null) {
                        // Texts of two characters or fewer, such as "{}", are not parsed.
                        // localData still keeps them for the fallbacks.
                        if (localData.length > 2) {
                            try {
                                mJsonObject = JSONObject(localData)
                            } catch (_: JSONException) {
                            }
                        }
                    }
                }
                if (mJsonObject == null) {
                    // localData ends up holding the last text read, and that text is what every
                    // fallback passes to the listener.
                    localData = getAssetsData(filePath, context)
                    if (localData == null) {
                        localData = getAssetsData(defaultFilePath, context)
                    }
                    if (localData != null) {
                        if (localData.length > 2) {
                            try {
                                mJsonObject = JSONObject(localData)
                            } catch (_: JSONException) {
                            }
                        }
                    }
                }
            }
            // In local-only mode no request is made. If nothing parsed, a null mJsonObject turns
            // into the string "null".
            if (DataTransferStation.getDebugSettings().optBoolean("isOnlyUseLocalConfig")) {
                dgAdJsonListener?.onSuccess(mJsonObject.toString())
                return
            }
            val file = DGAdFileHelper.getFilePath(mContext, cacheKey)
            val etagKey: String = String.format("ETAG_%s", cacheKey)
            mReq = DGAdJsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                { response: JSONObject ->
                    val responseEtag = if (null != mReq) mReq!!.getResponseEtag() else null
                    mReq = null
                    // A response with an "err" key leaves mUpdateTime unchanged, so the next call
                    // retries.
                    if (response.has("err")) {
                        if (localData != null) {
                            dgAdJsonListener?.onSuccess(localData)
                        }
                    } else {
                        DGAdLog.e("DGAdJson", "请求成功")
                        try {
                            val configString = response.toString()
                            // Responses this short are still reported but are neither cached nor
                            // counted as an update.
                            if (configString.length > 2) {
                                mJsonObject = JSONObject(configString)
                                mUpdateTime = System.currentTimeMillis()

                                // 缓存本地并保存服务器配置ETAG用于下次请求的校验
                                var ok = DGAdFileHelper.writeFile(file, response.toString())
                                // The ETag is stored only after the file write succeeds, so the
                                // tag sent later refers to cached content.
                                if (ok && null != responseEtag) {
                                    var prefs =
                                        mContext.getSharedPreferences("NewDGAdJson", Context.MODE_PRIVATE)
                                    prefs?.edit()?.putString(etagKey, responseEtag)?.apply()
                                }
                            }
                            dgAdJsonListener?.onSuccess(configString)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (localData != null) {
                                dgAdJsonListener?.onSuccess(localData)
                            }
                        }
                    }
                },
                Response.ErrorListener{ error: VolleyError ->
                    DGAdLog.e("DGAdJson", error.toString())
                    if (error is AuthFailureError) {
                        mIsValid = false
                    }
                    if (localData != null) {
                        dgAdJsonListener?.onSuccess(localData)
                    }
                    // This check runs before mReq is cleared below. When the request reports an
                    // ETag match, the update time is stamped, so isDirty stays false until expiry.
                    if (null != mReq && mReq!!.isEtagMatch()) {
                        mUpdateTime = System.currentTimeMillis()
                    }
                    mReq = null
                })

            // Volley's own cache is off. Freshness is handled by the ETag and the cached file
            // instead.
            mReq!!.setShouldCache(false)
            // The ETag is sent only when the cached file exists, because a matching ETag leads to
            // no new body being written.
            if (DGAdFileHelper.isFileExists(file)) {
                var etag: String? = null
                var prefs =
                    mContext.getSharedPreferences("NewDGAdJson", Context.MODE_PRIVATE)
                prefs?.let {
                    etag = it.getString(etagKey, null)
                }
                mReq!!.setRequestEtag(etag)
            }
            DGAdNetwork.getInstance(mContext)?.addToRequestQueue(mReq)
        }
    }

    private fun getAssetsData(assetsPath: String?, context: Context?): String? {
        // With a crypto handler set, the asset is treated as encrypted. An empty read falls
        // through to the plain read below.
        if (DGAdHandler.cryptoHandler != null) {
            val encryptedData = DGAdFileHelper.readAssetFileData(context, assetsPath)
            if (!TextUtils.isEmpty(encryptedData)) {
                return DGAdHandler.cryptoHandler!!.decrypt(encryptedData!!)
            }
        }
        return DGAdFileHelper.readAssetFileData(context, assetsPath)
    }

    private fun md5(s: String?): String? {
        return s?.let { digest(it, "MD5") }
    }

    /**
     * Returns the lowercase hex digest, or null if the algorithm or charset is unavailable.
     */
    private fun digest(string: String, algorithm: String): String? {
        return try {
            val digest = MessageDigest.getInstance(algorithm)
            val bytes = digest.digest(string.toByteArray(charset("UTF-8")))
            val hexString = StringBuffer()
            for (b in bytes) {
                // OR-ing in 0x100 keeps leading zeros. For byte 0x0A, 0x10A becomes "10a", and
                // substring(1, 3) gives "0a".
                var tmp = Integer.toHexString(0xFF and b.toInt() or 0x100)
                tmp = tmp.substring(1, 3)
                hexString.append(tmp)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            null
        } catch (e: UnsupportedEncodingException) {
            null
        }
    }
}
