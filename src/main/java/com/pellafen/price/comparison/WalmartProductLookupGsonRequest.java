/*
 * Builds a Volley request that looks up one Walmart product by UPC and parses the reply with Gson
 * into WalmartProductLookupResponse. The URL is assembled before the superclass constructor runs,
 * using a publisher id read from FirebaseHelper.
 */
package com.pellafen.price.comparison;

import com.android.volley.Response;

import android.content.Context;

import java.util.Map;

public final class WalmartProductLookupGsonRequest extends GsonRequest<WalmartProductLookupResponse> {
    public static final Companion Companion = new Companion();
    private static final String URL = "https://developer.api.walmart.com/api-proxy/service/affil/product/v2/items?";
    private static final String PARAMS_SINGLE_RESULT = "&numItems=1&sort=relevance";
    private static final String PARAM_PUBLISHER_ID = "publisherId=";
    private static final String PARAM_UPC = "&upc=";
    private String productId;

    public WalmartProductLookupGsonRequest(Context context, String productId, Response.Listener<WalmartProductLookupResponse> listener, Response.ErrorListener errorListener) {
        super(
                Companion.getUrl(context, productId),
                WalmartProductLookupResponse.class,
                listener,
                errorListener);
        this.productId = productId;
    }

    @Override
    public String getCacheKey() {
        // Caches by UPC rather than by full URL, so UPC 012345 gives the key wmt-012345 whatever
        // the publisher id is.
        return "wmt-" + productId;
    }

    @Override
    public Map<String, String> getHeaders() {
        return new WalmartAuth().getWalmartHeaders();
    }

    public static final class Companion {
        private Companion() {}

        public final String getUrl(Context context, String productId) {
            // For UPC 012345 this yields
            // ...items?publisherId=P&upc=012345&numItems=1&sort=relevance, with P being what
            // FirebaseHelper returns.
            return URL + PARAM_PUBLISHER_ID
                    + FirebaseHelper.getWalmartImpactRadiusPublisherId(context) + PARAM_UPC + productId
                    + PARAMS_SINGLE_RESULT;
        }
    }
}
