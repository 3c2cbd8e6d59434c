/*
 * Volley GET request that decodes a response body into an object of a caller-given class with Gson
 * and hands it to a listener. Volley calls parseNetworkResponse to turn the raw bytes into the
 * object and a cache entry, then deliverResponse passes the object to mListener. All requests,
 * whatever their type parameter, share one Gson, built through GsonInitializer on first use.
 */
package com.pellafen.price.comparison;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import kotlin.Lazy;
import kotlin.LazyKt;

public class GsonRequest<T> extends Request<T> {
    private static final String TAG = "GsonRequest";
    public static final Companion Companion = new Companion();
    /**
     * Shared by every GsonRequest; the Gson is only built when getGSON first calls getValue.
     */
    private static final Lazy<Gson> gsonDelegate;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    // Lazily created, synchronized Gson instance
    static {
        gsonDelegate = LazyKt.lazy(GsonInitializer.INSTANCE);
    }

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The method is always GET, so any parameters must already be part of the URL.
        super(Request.Method.GET, url, errorListener);
        this.mClazz = clazz;
        this.mListener = listener;
    }

    @Override
    public void deliverResponse(T response) {
        this.mListener.onResponse(response);
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; Volley's parseCharset falls back to
            // ISO-8859-1 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Gson gson = Companion.getGSON();
            Class<T> mClazz = this.mClazz;
            // Only UnsupportedEncodingException is caught below, so exceptions thrown by fromJson
            // leave this method; a body that is the JSON literal null gives a null parsed value.
            T parsed = gson.fromJson(json, mClazz);
            // Building the cache entry from the response headers lets Volley's cache keep and
            // reuse this response.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(parsed, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            ParseError parseError = new ParseError(e);
            return Response.error(parseError);
        }
    }

    public static final class Companion {
        /**
         * Returns the same Gson on every call.
         */
        public final Gson getGSON() {
            return GsonRequest.gsonDelegate.getValue();
        }

        private Companion() {
        }
    }
}
