/*
 * Builds a Volley request that searches Walmart by free text and parses the top match with Gson
 * into WalmartProductLookupResponse, the same type the UPC lookup returns. The query is
 * URL-encoded while the URL is built, so the constructor declares UnsupportedEncodingException.
 * The cache key and headers are built as in the UPC request.
 */
package com.pellafen.price.comparison;

import com.android.volley.Response;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class WalmartProductSearchGsonRequest extends GsonRequest<WalmartProductLookupResponse> {
    public static final Companion Companion = new Companion();
    // Similar to WalmartProductLookupGsonRequest but uses Query Term Search instead of UPC.
    private static final String URL = "https://developer.api.walmart.com/api-proxy/service/affil/product/v2/search?";
    private static final String PARAMS_SINGLE_RESULT = "&numItems=1&sort=relevance";
    private static final String PARAM_PUBLISHER_ID = "publisherId=";
    private static final String PARAM_QUERY = "&query=";
    private String searchString;

    /**
     * UnsupportedEncodingException can come only through getUrl, and UTF-8 is a charset every Java
     * platform must support.
     */
    public WalmartProductSearchGsonRequest(Context context, String searchString, Response.Listener<WalmartProductLookupResponse> listener, Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        super(
                Companion.getUrl(context, searchString),
                WalmartProductLookupResponse.class,
                listener,
                errorListener);
        this.searchString = searchString;
    }

    @Override
    public String getCacheKey() {
        // Keyed on the raw search text, so the query tv maps to wmt-tv whatever the encoding or
        // publisher id.
        return "wmt-" + searchString;
    }

    @Override
    public Map<String, String> getHeaders() {
        return new WalmartAuth().getWalmartHeaders();
    }

    public static final class Companion {
        private Companion() {}

        public final String getUrl(Context context, String searchString) throws UnsupportedEncodingException {
            // searchString is URL-encoded, so spaces and "&" are safe. For example, query tv gives
            // "...search?publisherId=P&query=tv&numItems=1&sort=relevance".
            return URL + PARAM_PUBLISHER_ID
                    + FirebaseHelper.getWalmartImpactRadiusPublisherId(context) + PARAM_QUERY + URLEncoder.encode(searchString, "UTF-8")
                    + PARAMS_SINGLE_RESULT;
        }
    }
}
