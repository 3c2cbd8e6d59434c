package com.pellafen.price.comparison

import android.util.Base64
import java.io.ObjectStreamException
import java.security.InvalidKeyException
import java.security.KeyRep
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.util.HashMap
import java.util.TreeSet

/**
 * Builds the Walmart request headers, signing them with an RSA key held as a Base64 PKCS#8 string.
 */
class WalmartAuth {
    private val consumerId = "YOUR_WALMART_CONSUMER_ID"
    private val privateKeyVersion = "1"
    private val privateKey = "YOUR_WALMART_PRIVATE_KEY_BASE64"

    /**
     * Returns [names, values], with keys in TreeSet (lexicographic) order so the signed text is
     * deterministic. Example: "WM_CONSUMER.ID;WM_CONSUMER.INTIMESTAMP;WM_SEC.KEY_VERSION;" ("ID"
     * sorts before "INTIMESTAMP" because 'D' < 'N').
     */
    private fun canonicalize(headers: Map<String, String>): Array<String> {
        val signedContent = StringBuffer()
        val signedHeaders = StringBuffer()
        for (key in TreeSet(headers.keys)) {
            val value: String? = headers.get(key)

            // Inline trim
            var start = 0
            var end = key.length - 1
            var startFound = false
            // Drops chars <= 0x20 from both ends, like String.trim; an all-blank key becomes
            // empty.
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
            val trimmedKey = key.subSequence(start, end+1).toString()

            signedHeaders.append(trimmedKey).append(";")

            // A null value would become the text "null" here.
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

            // Every value, including the last, ends with "\n", and that trailing newline is signed
            // too.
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
        val pkcs8EncodedKeySpec = ServiceKeyRep(
            java.security.KeyRep.Type.PRIVATE, "RSA", "PKCS#8", pemBytes
        )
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
        // Canonicalize before adding the signature header, so the signature never signs itself.
        val canonicalizedHeaders =
            canonicalize(headers)
        try {
            headers.put("WM_SEC.AUTH_SIGNATURE",
                generateSignature(privateKey, canonicalizedHeaders[1])
            )
        } catch (e: Exception) {
            // Any key, decode or signing failure yields null rather than unsigned headers.
            return null
        }
        return headers
    }

    /**
     * KeyRep.readResolve is protected; this subclass makes it public so a PRIVATE/"PKCS#8" rep can
     * be turned into a PrivateKey outside deserialization.
     */
    class ServiceKeyRep(type: KeyRep.Type, algorithm: String, format: String, encoded: ByteArray) : KeyRep(type, algorithm, format, encoded) {
        @Throws(ObjectStreamException::class)
        public override fun readResolve(): Any {
            return super.readResolve()
        }
        companion object {
            private const val serialVersionUID = -5678340660431987616L
        }
    }
}
