/*
 * Computes an HMAC-SHA1 of the UTF-8 data under a UTF-8 key and returns it as lowercase hex.
 */
package com.melteno.httpclient

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object DGCrypto {
    fun signature(data: String, key: String): String {
        val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(secretKeySpec)
        val bytes = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        // Each byte becomes two hex digits, so the result is always 40 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
