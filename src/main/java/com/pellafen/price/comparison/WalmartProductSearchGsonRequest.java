package com.pellafen.price.comparison;

import M0.o_2;
import M0.p_2;

import android.content.Context;

import java.util.Map;

/**
 * Uses the lookup response type, so search results are handled the same way as UPC lookups.
 */
public final class WalmartProductSearchGsonRequest extends GsonRequest<WalmartProductLookupResponse> {
    public static final Companion Companion = new Companion();
    // Similar to WalmartProductLookupGsonRequest but uses Query Term Search instead of UPC.
    private static final String URL = "https://developer.api.walmart.com/api-proxy/service/affil/product/v2/search?";
    private static final String PARAMS_SINGLE_RESULT = "&numItems=1&sort=relevance";
    private static final String PARAM_PUBLISHER_ID = "publisherId=";
    private static final String PARAM_QUERY = "&query=";
    private String searchString;

    public WalmartProductSearchGsonRequest(Context context, String searchString, p_2 listener, o_2 errorListener) {
        super(
                Companion.getUrl(context, searchString),
                WalmartProductLookupResponse.class,
                listener,
                errorListener);
        this.searchString = searchString;
    }

    @Override
    public String getCacheKey() {
        // The UPC lookup uses the same "wmt-" prefix, so a query equal to a UPC shares its cache
        // entry.
        return "wmt-" + searchString;
    }

    @Override
    public Map<String, String> getHeaders() {
        return new WalmartAuth().getWalmartHeaders();
    }

    public static final class Companion {
        private Companion() {}

        public final String getUrl(Context context, String searchString) {
            // searchString is appended unencoded; the caller must encode spaces or "&". For
            // example, query tv gives
            // "...search?publisherId=P&query=tv&numItems=1&sort=relevance".
            return URL + PARAM_PUBLISHER_ID
                    + FirebaseHelper.INSTANCE.getWalmartImpactRadiusPublisherId(context) + PARAM_QUERY + searchString
                    + PARAMS_SINGLE_RESULT;
        }
    }
}
