/*
 * Builds signed request headers: a consumer id, the current time in milliseconds and a key version
 * go into a map, canonicalize sorts them by key and joins their trimmed values with newlines, and
 * generateSignature signs that text with SHA-256 RSA and Base64-encodes the result into one more
 * header. The Base64 key text becomes a PrivateKey through ServiceKeyRep. The map must be filled
 * before canonicalize runs, and the signature header is added only afterwards, so it never takes
 * part in the signed text.
 */
package com.pellafen.price.comparison

import android.util.Base64
import java.io.ObjectStreamException
import java.security.InvalidKeyException
import java.security.KeyRep
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.util.HashMap
import java.util.TreeSet

class WalmartAuth {
    // Stand-in credentials for the retail API stand-in (stubs/server), not real ones.
    private val consumerId = "standin-consumer-0001"
    private val privateKeyVersion = "1"
    private val privateKey = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC5px9MuAyMg0lGBSnqa5eWvamecr5uZkTXi6tP7uWiFtT4xLGVqzgcQ5sb2Q7kCxYhbW0BnBN5GT8x1aSJUbtwyp2CnIvkA49+5xBZ4InK87vExnxzMiluiMcScm/6zv/t9uk5E22MRxfgamVcnRu/7j3EKT4InyYcb/PDeoFsYfr1Ii5OJGMfmfz3OdovTgnCjMiCJ1Yf62RCHXJmksEAs4+jSXGNIqdB4QsUjJBdvofHskveUNadd3gLTlpp73vgiwpSQ6A4lKJ+koz/+f+sKZ8S2slct75b2H/e3J0WbwRHqHZF3HtnSR0tYQcGReuDrDeZR3QKBZvVXN61I5omUlPTZOGSlhKTB9SSm32uvB4Cqvi4s4TmXoSS8rTbwZqES3zp8pFjl4z+INBO+JHi5LzBKyiy2XWWPuE3VkH75wYNaOgn6RmLviAyJIcJEs4EvAl6jhSCuc9oV7HINJkXVQGtCVEisIvKUrbGAgjPq7H2P4mvvBnV7WsXf9m5CV9SPjcwYDR/hkgixvfJKdk73TCAwFHI6Xy9gEh3LsPr+7rmflzuoabZWCQmd5Cwk4Sq7duUjn0o9CMa+wlOSt2Jg+6sYjWGoX+jrdXgWh7FqcyvqYsyV+uRS80WPcBvO8l8QShMk5/rbVL042xemkSKGDZT+N+jnaNqDz/CenmvRnPeQFD0j0mJRXVIjVHKXqEdJ/67+znx9txOx04bhZpuH7a2d/7chCh6IhC0LaiiWiZiZS26DC81uv+GQCIZnFsMw+EaHyIuuO4zfdShi0tC5cf540Crjf9l0HA5LstsEMnougybxiWaQ8gTJ/UxuxCe1lW9lqkR6pocBSByFWEM6DYGwoiyxtWHWLVbzUBIaNV2lCPvs6xTgmlotcLs4V9uArDal67C0s3Vr1Fy1knBJmdvsDG3ctXDvMP0C04sqs35+E8oZkQLz6uRTi1gDZ2zqfC8++QgOJ1s6QVVKbBRYl6As8W7wacCUmdAMfar/QPDYW75INLcB/msfKz8V2KSRkuC/y/tGjId7n3ttcp6tVCRfFrHxF+NthkaBCPeTCnnjPmAsCJGUYKhqfv6OyoJprayd8lLDvFHTUIJsGqw0ycgtP86GR4cPjewp7366eoLcqPkMxUautw8b0KmUWrHhykhzLrSdcQM/5DwjdiBFlHfHtN2saPKpGBnB5gdw5cIgXENLX5sry3WbSYhqzV9pjqkYkJOXPQvzJpaXiAtZD71U1Ld4dsCs0WSQsFXNStwclge9Xx0CyY5TRcKkV9RiI0RKX77tXElKQr7g8p7b+7oADJX1U3mk0ss5cXtkYUgSL4F6v50np/EhYmrffOj7iSqBl9ad0q3dxMIzGzt3BPyAdMnsIUsnmGC5vq/KBWQceD40FZONfACTF/sj0HVJK89QDJvSKt915RnWsFAi52fCYuFpJ5/KgRn3i7LXxGaJVJs/Ih9rO4Zeb+xkwbDiLdaK7FUTOR+k/2gzSBTwHgsXgsh56KQwD8LX6tMNF5EPc1FmZBADyLfg1CINyM+cvae1NeWb22DaYlXyhS8+/vGBu4yKLiZrGxq"

    /**
     * Returns two strings: index 0 holds every trimmed key followed by ";", and index 1 holds
     * every trimmed value followed by "\n", both in sorted key order.
     */
    private fun canonicalize(headers: Map<String, String>): Array<String> {
        val signedContent = StringBuffer()
        val signedHeaders = StringBuffer()
        // TreeSet gives natural String order, so the result does not depend on HashMap iteration.
        // With the three headers built below, "WM_CONSUMER.ID" sorts before
        // "WM_CONSUMER.INTIMESTAMP" ('D' < 'N') and both before "WM_SEC.KEY_VERSION", giving the
        // values id, timestamp and "1", each ending in "\n".
        for (key in TreeSet(headers.keys)) {
            val value: String? = headers.get(key)

            // Inline trim
            var start = 0
            var end = key.length - 1
            var startFound = false
            // Drops characters with code 0x20 or lower from both ends, first advancing start and
            // then moving end back; " ab " ends with start 1 and end 2, giving "ab".
            while (start <= end) {
                val c = key[if (!startFound) start else end]
                val isSpace = c.toInt() <= 0x20
                if (!startFound) {
                    if (!isSpace) startFound = true else start++
                } else {
                    if (!isSpace) break
                    end--
                }
            }
            // An empty key leaves end at -1, so subSequence(0, 0) yields "".
            val trimmedKey = key.subSequence(start, end+1).toString()

            signedHeaders.append(trimmedKey).append(";")

            // Keys come from the map itself, so the value is present here; a null would still
            // become the text "null" rather than fail.
            var valueStr = value.toString()

            // Inline trim
            start = 0
            end = valueStr.length - 1
            startFound = false
            while (start <= end) {
                val c = valueStr[if (!startFound) start else end]
                val isSpace = c.toInt() <= 0x20
                if (!startFound) {
                    if (!isSpace) startFound = true else start++
                } else {
                    if (!isSpace) break
                    end--
                }
            }
            valueStr = valueStr.subSequence(start, end+1).toString()

            signedContent.append(valueStr).append("\n")
        }

        return arrayOf(signedHeaders.toString(), signedContent.toString())
    }

    @Throws(
        ObjectStreamException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class
    )
    private fun generateSignature(keyBase64: String, signedText: String): String {
        val signature = java.security.Signature.getInstance("SHA256WithRSA")

        // Step 1: Reconstruct the Private Key from the Base64 String
        val pemBytes = Base64.decode(keyBase64, Base64.DEFAULT)
        // Wraps the decoded PKCS#8 bytes so KeyRep can rebuild an RSA private key from them.
        val pkcs8EncodedKeySpec = ServiceKeyRep(
            java.security.KeyRep.Type.PRIVATE, "RSA", "PKCS#8", pemBytes
        )
        // For a PRIVATE type with format "PKCS#8", readResolve builds the key through an RSA
        // KeyFactory; bytes it cannot parse raise an ObjectStreamException, which is why that type
        // is declared above.
        val privateKey = pkcs8EncodedKeySpec.readResolve() as java.security.PrivateKey

        // Step 2: Initialize the Signature with the Private Key
        signature.initSign(privateKey)

        // Step 3: Update the Signature with the Data
        signature.update(signedText.toByteArray(charset("UTF-8")))

        // Step 4: Sign the data and Base64 encode the result
        val digitalSignature = signature.sign()
        // NO_WRAP keeps the signature on one line so it fits in a single header value.
        return Base64.encodeToString(digitalSignature, Base64.NO_WRAP)
    }

    fun getWalmartHeaders(): Map<String, String>? {
        val headers: MutableMap<String, String> = HashMap()
        headers.put("WM_CONSUMER.ID", consumerId)
        headers.put("WM_CONSUMER.INTIMESTAMP",
            System.currentTimeMillis().toString()
        )
        headers.put("WM_SEC.KEY_VERSION", privateKeyVersion)
        // Taken before the signature header exists; only index 1, the value text, is signed.
        val canonicalizedHeaders =
            canonicalize(headers)
        try {
            headers.put("WM_SEC.AUTH_SIGNATURE",
                generateSignature(privateKey, canonicalizedHeaders[1])
            )
        } catch (e: Exception) {
            // Any failure in decoding, key building or signing gives null instead of headers
            // without a signature.
            return null
        }
        return headers
    }

    class ServiceKeyRep(type: KeyRep.Type, algorithm: String, format: String, encoded: ByteArray) : KeyRep(type, algorithm, format, encoded) {
        @Throws(ObjectStreamException::class)
        public override fun readResolve(): Any {
            return super.readResolve()
        }
        companion object {
            /**
             * Fixes the serialization identity of this Serializable subclass.
             */
            private const val serialVersionUID = -5678340660431987616L
        }
    }
}
