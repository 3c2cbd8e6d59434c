package com.pellafen.price.comparison

import com.android.volley.Response

import android.content.Context

import java.net.URLEncoder
import java.util.HashMap

/**
 * Searches eBay's Browse API for the first item summary that matches the term, with the OAuth
 * token that PreferencesTracker stored.
 */
class EbayProductLookupRequest(
    private val context: Context,
    searchTerm: String,
    listener: Response.Listener<EbayProductLookupResponse>,
    errorListener: Response.ErrorListener
) : GsonRequest<EbayProductLookupResponse>(getUrl(searchTerm), EbayProductLookupResponse::class.java,
    listener, errorListener) {

    companion object {
        private const val URL = "https://api.ebay.com/buy/browse/v1/item_summary/search"

        /**
         * For example, "steel kettle" gives "...item_summary/search?q=steel+kettle&limit=1".
         */
        private fun getUrl(searchTerm: String): String {
            return "$URL?q=${URLEncoder.encode(searchTerm, "UTF-8")}&limit=1"
        }
    }

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer " + PreferencesTracker.INSTANCE.getEbayOauthToken(context)
        headers["X-EBAY-C-MARKETPLACE-ID"] = "EBAY_US"
        return headers
    }
}
