/*
 * Builds a signed POST search request for one keyword and turns the JSON reply into a tree of
 * nullable model objects. The constructor gives JsonRequest the URL and JSON body. The init block
 * then builds the same payload again with the same arguments and passes it to AWSV4Auth, together
 * with the path, region, service, method and sorted preliminary headers. getHeaders hands the
 * headers from that signer to Volley. The reply body is decoded with Gson and passed to the
 * listener.
 */
package com.pellafen.price.comparison

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import android.content.Context

import java.util.TreeMap

class AmazonProductLookupRequest(
    context: Context,
    private val searchTerm: String,
    private val listener: Response.Listener<AmazonProductLookupResponse>,
    errorListener: Response.ErrorListener
) : JsonRequest<AmazonProductLookupRequest.AmazonProductLookupResponse>(Request.Method.POST, "https://${getHostAndRegion().host}$PATH",
    getPayload(context, searchTerm), listener, errorListener) {

    companion object {
        /**
         * Used both in the request URL and as the path given to the signer, so the two stay in
         * step.
         */
        private const val PATH = "/paapi5/searchitems"
        private var TAG = "AmazonProductLookupRequest"

        /**
         * The host goes into the URL and the signed "host" header, and the region goes to the
         * signer; the constructor and the init block each call this.
         */
        private fun getHostAndRegion(): LookupRegion {
            // Currently only support the US marketplace.
            return LookupRegion(
                    "webservices.amazon.com",
                "us-east-1"
            )
        }

        /**
         * The JSON search payload.
         */
        private fun getPayload(context: Context, searchTerm: String): String {
            // Escape the keywords so they cannot break out of the JSON string.
            val keywords = searchTerm.replace("\\", "\\\\").replace("\"", "\\\"")
            // Backslashes are doubled before quotes are escaped, so the backslash added before a
            // quote is not doubled again. For example, a"b becomes a\"b and a\b becomes a\\b.
            // ItemCount 1 asks for a single result item.
            return """{"PartnerType":"Associates","PartnerTag":"${FirebaseHelper.getAmazonAssociateId(
                context
            )
            }","Keywords":"$keywords","SearchIndex":"All","ItemCount":1,"SortBy":"Relevance","Resources":["Images.Primary.Small","ItemInfo.Title","Offers.Listings.Price"]}"""
        }

        /**
         * Initialize the headers to sign in a sorted TreeMap.
         */
        private fun getPreliminaryHeaders(): TreeMap<String?, String?> {
            // TreeMap keeps the lowercase header names in sorted order: content-encoding,
            // content-type, host, x-amz-target.
            val preliminaryHeaders = TreeMap<String?, String?>()
            preliminaryHeaders["host"] = getHostAndRegion().host
            preliminaryHeaders["content-type"] = "application/json; charset=utf-8"
            preliminaryHeaders["x-amz-target"] =
                "com.amazon.paapi5.v1.ProductAdvertisingAPIv1.SearchItems"
            preliminaryHeaders["content-encoding"] = "amz-1.0"
            return preliminaryHeaders
        }

        /**
         * A helper class for specifying the correct domain host and region.
         */
        data class LookupRegion(
            val host: String,
            val region: String
        )
    }

    /**
     * Assigned once in init and holds the headers that getHeaders returns.
     */
    private val auth: AWSV4Auth

    /**
     * Keyed by search term alone. For example, term "B000" gives "amzB000".
     */
    override fun getCacheKey(): String? {
        // The context is not part of the key, so requests for the same term share one cache entry.
        return "amz$searchTerm"
    }

    /**
     * Passing some request headers
     */
    override fun getHeaders(): MutableMap<String, String> {
        // Returns the header map built by the signer in init; this method adds no headers of its
        // own.
        return auth.headers
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<AmazonProductLookupResponse?> {
        // Volley's parseCharset takes the charset from the Content-Type header and falls back to
        // ISO-8859-1 when none is given.
        val jsonString = java.lang.String(response.data, HttpHeaderParser.parseCharset(response.headers)).toString()
        // Gson fills only fields whose @SerializedName matches a JSON key, and any field whose key
        // is absent stays null.
        val amazonProductLookupResponse = Gson().fromJson(
            jsonString,
            AmazonProductLookupResponse::class.java
        )
        // The cache entry is derived from the response headers, so the cache lifetime follows what
        // the server sends.
        return Response.success(
            amazonProductLookupResponse,
            HttpHeaderParser.parseCacheHeaders(response)
        )
    }

    /**
     * Volley calls this on the main thread by default, so the listener can touch UI directly.
     */
    override fun deliverResponse(response: AmazonProductLookupResponse) {
        listener.onResponse(response)
    }

    /**
     * Root of the reply model, whose fields are nested as
     * SearchResult.Items[].ItemInfo.Title.DisplayValue, Images.Primary.Small.URL and
     * Offers.Listings[].Price.
     */
    class AmazonProductLookupResponse {
        @SerializedName("SearchResult")
        var searchResult: ItemsContainer? = null
    }

     class ItemsContainer {
        @SerializedName("Items")
        var items: List<Item>? = null

        @SerializedName("SearchURL")
        var searchUrl: String? = null
    }

    class Item {
        @SerializedName("Images")
        var images: Images? = null

        @SerializedName("DetailPageURL")
        var detailPageUrl: String? = null

        @SerializedName("ItemInfo")
        var itemInfo: ItemInfo? = null

        @SerializedName("Offers")
        var offers: Listings? = null
    }

    class Images {
        @SerializedName("Primary")
        var primary: Primary? = null
    }

    class Primary {
        @SerializedName("Small")
        var small: Small? = null
    }

    class Small {
        @SerializedName("URL")
        var url: String? = null
    }

    class ItemInfo {
        @SerializedName("Title")
        var title: Title? = null
    }

    class Title {
        @SerializedName("DisplayValue")
        var displayValue: String? = null
    }

    class Listings {
        @SerializedName("Listings")
        var listings: List<Listing>? = null
    }

    class Listing {
        @SerializedName("Price")
        var price: Price? = null
    }

    class Price {
        /**
         * The JSON key "Amount" is read into a field named price.
         */
        @SerializedName("Amount")
        var price: Double? = null

        @SerializedName("Currency")
        var currency: String? = null
    }

    /**
     * Runs after the superclass constructor has already received the payload. The builder gets the
     * same path, region and payload the request uses, and build() is called last, once every
     * setting is in place.
     */
    init {
        val accessKeyID = FirebaseHelper.getAmazonAccessKeyId(context)
        val secretKey = FirebaseHelper.getAmazonSecretKey(context)
        val builder = AWSV4Auth.Builder(accessKeyID, secretKey)
        builder.path(PATH)
        builder.region(getHostAndRegion().region)
        builder.service("ProductAdvertisingAPI")
        builder.httpMethodName("POST")
        builder.setHeadersTreeMap(getPreliminaryHeaders())
        builder.payload(getPayload(context, searchTerm))
        auth = builder.build()
    }
}
