/*
 * Builds the headers that sign one HTTP request with AWS Signature Version 4. Builder collects the
 * keys, path, region, service, method, headers and payload, and build() runs init, which does all
 * the work at once. init forms the canonical request and the string to sign, derives the signing
 * key by chaining HMACs over the date, region, service and "aws4_request", and fills headers with
 * the caller's headers plus x-amz-date and Authorization. The companion's helpers do the UTC
 * formatting, SHA-256, HMAC-SHA256 and lowercase hex.
 */
package com.pellafen.price.comparison

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs one request with AWS Signature Version 4. The signature is made once, in build(), with
 * the time of that call (or the builder's date, when one is set).
 */
class AWSV4Auth private constructor(builder: Builder) {

    /**
     * The given headers plus x-amz-date and Authorization.
     */
    val headers: MutableMap<String, String> = HashMap()

    init {
        val now = builder.date ?: Date()
        // amzDate and dateStamp come from the same instant, so x-amz-date and the credential scope
        // agree.
        val amzDate = format("yyyyMMdd'T'HHmmss'Z'", now)
        val dateStamp = format("yyyyMMdd", now)

        // Every given header is signed, and x-amz-date with them. The TreeMap keeps the lowercase
        // names in the sorted order that the canonical request needs.
        val signedHeadersMap = TreeMap<String, String>()
        for ((name, value) in builder.headers) {
            // Null names and values become empty; names that differ only in case collapse into
            // one, the later in the builder's sort order winning.
            signedHeadersMap[name.orEmpty().lowercase(Locale.ROOT)] = value.orEmpty().trim()
        }
        // Set after the loop, so it replaces any x-amz-date the caller gave.
        signedHeadersMap["x-amz-date"] = amzDate
        val canonicalHeaders = signedHeadersMap.entries.joinToString("") { "${it.key}:${it.value}\n" }
        val signedHeaders = signedHeadersMap.keys.joinToString(";")

        // Method, path, empty query string, headers, signed header names and payload hash.
        val canonicalRequest = builder.httpMethodName + "\n" + builder.path + "\n\n" +
            canonicalHeaders + "\n" + signedHeaders + "\n" + hex(sha256(builder.payload))
        val credentialScope = "$dateStamp/${builder.region}/${builder.service}/aws4_request"
        val stringToSign = "$ALGORITHM\n$amzDate\n$credentialScope\n" + hex(sha256(canonicalRequest))

        // Each HMAC takes the previous result as its key, so the signing key depends on the
        // secret, date, region and service.
        val dateKey = hmac(("AWS4" + builder.secretKey).toByteArray(Charsets.UTF_8), dateStamp)
        val regionKey = hmac(dateKey, builder.region)
        val serviceKey = hmac(regionKey, builder.service)
        val signingKey = hmac(serviceKey, "aws4_request")
        val signature = hex(hmac(signingKey, stringToSign))

        for ((name, value) in builder.headers) {
            // The output keeps the caller's header names and untrimmed values, while the signed
            // copies are lowercased and trimmed.
            headers[name.orEmpty()] = value.orEmpty()
        }
        headers["x-amz-date"] = amzDate
        headers["Authorization"] = "$ALGORITHM Credential=${builder.accessKeyId}/$credentialScope, " +
            "SignedHeaders=$signedHeaders, Signature=$signature"
    }

    class Builder(internal val accessKeyId: String, internal val secretKey: String) {
        internal var path = "/"
        internal var region = ""
        internal var service = ""
        internal var httpMethodName = "POST"
        internal var headers = TreeMap<String?, String?>()
        internal var payload = ""
        /**
         * Null means init uses the current time.
         */
        internal var date: Date? = null

        fun path(path: String) = apply { this.path = path }

        fun region(region: String) = apply { this.region = region }

        fun service(service: String) = apply { this.service = service }

        fun httpMethodName(httpMethodName: String) = apply { this.httpMethodName = httpMethodName }

        /**
         * Stores the given map itself, so changes made to it before build() are signed.
         */
        fun setHeadersTreeMap(headers: TreeMap<String?, String?>) = apply { this.headers = headers }

        fun payload(payload: String) = apply { this.payload = payload }

        fun build() = AWSV4Auth(this)
    }

    private companion object {
        const val ALGORITHM = "AWS4-HMAC-SHA256"

        fun format(pattern: String, date: Date): String {
            val dateFormat = SimpleDateFormat(pattern, Locale.US)
            // Locale.US and UTC keep the digits ASCII and the time independent of the device's
            // zone.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(date)
        }

        fun sha256(text: String): ByteArray =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))

        fun hmac(key: ByteArray, data: String): ByteArray {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key, "HmacSHA256"))
            return mac.doFinal(data.toByteArray(Charsets.UTF_8))
        }

        /**
         * Byte formatting with %02x is unsigned, so a byte of -1 gives "ff".
         */
        fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
    }
}
