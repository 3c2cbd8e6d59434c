package com.pellafen.price.comparison

import M0.m_2
import M0.o_2
import M0.q_2
import M0.s_2

import android.content.Context
import android.util.Base64

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

class EbayOauthTokenRequest(private val context: Context, private val listener: EbayOauthTokenListener) : m_2<EbayOauthToken>(
    1, URL, o_2 { error -> listener.onTokenError(error) }) {
    companion object {
        private val TAG: String = "EbayOauthTokenRequest"

        private const val OAUTH_SCOPE = "https://api.ebay.com/oauth/api_scope"
        /**
         * The scope contains ':' and '/', so it is URL-encoded before going into the query string.
         */
        private val URL = ("https://api.ebay.com/identity/v1/oauth2/token" + "?grant_type=client_credentials&scope="
                ) + URLEncoder.encode(OAUTH_SCOPE, "utf-8")
    }

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        // Joins the two values as "id:secret". For example, "a" and "b" give "a:b" before Base64
        // encoding.
        val credentials = String.format("%s:%s", FirebaseHelper.getEbayClientId(context),
            FirebaseHelper.getEbayClientSecret(context))
        // NO_WRAP keeps the encoded value on one line, because a line break would split the
        // header.
        val basicAuth = "Basic " + Base64.encodeToString(credentials.toByteArray(),
            Base64.NO_WRAP)
        headers["Authorization"] = basicAuth
        return headers
    }

    override fun parseNetworkResponse(response: M0.h): q_2<EbayOauthToken?>? {
        try {
            val jsonString = java.lang.String(
                response.b,
                o2.f_2.E(response.c) as String
            ).toString()
            return q_2(Y3.f_2().b(EbayOauthToken::class.java,
                jsonString
            ) as EbayOauthToken?, o2.f_2.D(response))
        } catch (e: UnsupportedEncodingException) {
            // A charset failure becomes an error result rather than being thrown.
            return q_2(M0.a_2(e))
        }
    }

    override fun deliverResponse(response: EbayOauthToken?) {
        // A null parse result is replaced with an empty token, so the listener never receives
        // null.
        val _response = response ?: EbayOauthToken()
            listener.onTokenResponse(_response)
    }

    interface EbayOauthTokenListener {
        /**
         * Callback method that an eBay oauth token response has been received.
         */
        fun onTokenResponse(authToken: EbayOauthToken)

        /**
         * Callback method that an error has occurred.
         */
        fun onTokenError(error: s_2)
    }
}
