/*
 * Fetches an eBay OAuth token using the client-credentials grant. The grant type and URL-encoded
 * scope go in the query string, and getHeaders adds a Basic Authorization header built from the
 * client id and secret. The JSON reply is decoded with Gson into EbayOauthToken and passed to
 * onTokenResponse. Volley errors reach onTokenError through the error listener created in the
 * constructor.
 */
package com.pellafen.price.comparison

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson

import android.content.Context
import android.util.Base64

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

class EbayOauthTokenRequest(private val context: Context, private val listener: EbayOauthTokenListener) : Request<EbayOauthToken>(
    Request.Method.POST, URL, Response.ErrorListener { error -> listener.onTokenError(error) }) {
    companion object {
        private val TAG: String = "EbayOauthTokenRequest"

        private const val OAUTH_SCOPE = "https://api.ebay.com/oauth/api_scope"
        private val URL = ("https://api.ebay.com/identity/v1/oauth2/token" + "?grant_type=client_credentials&scope="
                ) + URLEncoder.encode(OAUTH_SCOPE, "utf-8")
    }

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        // Credentials take the form "clientId:clientSecret" and are turned into UTF-8 bytes by
        // toByteArray.
        val credentials = String.format("%s:%s", FirebaseHelper.getEbayClientId(context),
            FirebaseHelper.getEbayClientSecret(context))
        // NO_WRAP keeps line breaks out of the Base64 text, so it fits on one header line.
        val basicAuth = "Basic " + Base64.encodeToString(credentials.toByteArray(),
            Base64.NO_WRAP)
        headers["Authorization"] = basicAuth
        return headers
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<EbayOauthToken?>? {
        try {
            val jsonString = java.lang.String(
                response.data,
                HttpHeaderParser.parseCharset(response.headers)
            ).toString()
            return Response.success(Gson().fromJson(
                jsonString, EbayOauthToken::class.java
            ), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            // An unknown charset name ends up as a ParseError sent to onTokenError.
            return Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: EbayOauthToken?) {
        // A null result is replaced with a default EbayOauthToken, so the listener always gets a
        // non-null token.
        val token = response ?: EbayOauthToken()
            listener.onTokenResponse(token)
    }

    interface EbayOauthTokenListener {
        /**
         * Callback method that an eBay oauth token response has been received.
         */
        fun onTokenResponse(authToken: EbayOauthToken)

        /**
         * Callback method that an error has occurred.
         */
        fun onTokenError(error: VolleyError)
    }
}
