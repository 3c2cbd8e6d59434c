package com.pellafen.price.comparison

import com.google.gson.annotations.SerializedName

/**
 * Gson model of an eBay OAuth application token. expiresIn is in seconds; a missing key leaves
 * the default, so an empty token counts as already expired.
 */
class EbayOauthToken {
    @SerializedName("access_token")
    var accessToken: String = ""

    @SerializedName("expires_in")
    var expiresIn: Long = 0

    @SerializedName("token_type")
    var tokenType: String = ""
}
