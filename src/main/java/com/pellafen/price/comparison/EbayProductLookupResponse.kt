/*
 * Maps an eBay item summary response and exposes the description, price, link and thumbnail of the
 * first item summary only. When no summary exists, these read as empty strings, except itemUrl,
 * which is null.
 */
package com.pellafen.price.comparison

import com.google.gson.annotations.SerializedName

/** Response model for eBay item summary lookups */
class EbayProductLookupResponse : ProductLookupResponse() {

    data class Price(
        @SerializedName("value") val value: String,
        @SerializedName("currency") val currency: String,
    )

    data class ThumbnailImage(
        @SerializedName("imageUrl") val imageUrl: String,
    )

    data class ItemSummary(
        @SerializedName("title") val title: String,
        @SerializedName("price") val price: Price,
        @SerializedName("thumbnailImages") val thumbnailImages: List<ThumbnailImage>,
        @SerializedName("itemAffiliateWebUrl") val itemAffiliateWebUrl: String,
    )

    /**
     * Defaults to an empty list, yet every accessor uses safe calls, so a null list also reads as
     * no results.
     */
    @SerializedName("itemSummaries")
    val itemSummaries: List<ItemSummary> = ArrayList()

    override fun getDescription(): String {
        return itemSummaries
            ?.firstOrNull()
            ?.title
            ?.let { stripEnclosingQuotes(it) } ?: ""
    }

    fun getFormattedPrice(): String {
        val itemSummary = itemSummaries?.firstOrNull()
        // A missing price returns "" before any parsing.
        val priceString = itemSummary?.price?.value ?: return ""
        val currency = itemSummary?.price?.currency
        var priceDouble = 0.0
        try {
            priceDouble = priceString.toDouble()
        } catch (e: NumberFormatException) {
            // leave priceDouble at 0.0
        }
        // For example, "12.50" parses to 12.5 and is formatted with the currency, while "0" or
        // "abc" leave 0.0 and give "".
        return if (priceDouble > 0) priceDouble.toCurrencyString(currency) else ""
    }

    val itemUrl: String?
        get() {
            val itemSummary = itemSummaries?.firstOrNull()
            return itemSummary?.itemAffiliateWebUrl
        }

    val thumbnailImageUrl: String
        get() {
            val itemSummary = itemSummaries?.firstOrNull()
            val thumbnailImages = itemSummary?.thumbnailImages
            // Empty when there is no summary or it has no thumbnails.
            return thumbnailImages?.firstOrNull()?.imageUrl ?: ""
        }
}
