package com.pellafen.price.comparison;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import android.content.Context;

import kotlin.Unit;

/**
 * getInstance returns one shared object, built on the application context, and that object lazily
 * builds and owns the request queue.
 */
public final class VolleySingleton {
    public static final Companion Companion = new Companion();
    private static VolleySingleton instance;
    private RequestQueue mRequestQueue;
    private final Context mContext;

    public VolleySingleton(Context context) {
        mContext = context;
    }

    /**
     * Filter used by cancelAllRequests; it accepts every request.
     */
    private static boolean shouldCancelRequest(Request<?> request) {
        return true;
    }

    /**
     * Builds the queue on first use and keeps it in the field, so later calls return the same
     * running queue.
     */
    private RequestQueue getRequestQueue() {
        RequestQueue queue = this.mRequestQueue;
        if (queue == null) {
            // The queue is built from the application context, not the passed-in one.
            Context appContext = mContext.getApplicationContext();
            // With the retail.api.base property set (e.g. http://127.0.0.1:8080), every request
            // goes to that base in place of its own scheme and host.
            String base = System.getProperty("retail.api.base");
            queue = base == null ? Volley.newRequestQueue(appContext)
                    : Volley.newRequestQueue(appContext, new HurlStack(url -> base + url.replaceFirst("^[^:/]+://[^/?#]*", "")));
            // Stored once started, so a returned queue is already running.
            this.mRequestQueue = queue;
        }
        return queue;
    }

    /**
     * Adds the request to the queue, so cancelAllRequests finds it while it waits.
     */
    public final <T> Request<T> addToRequestQueue(Request<T> request) {
        RequestQueue queue = getRequestQueue();
        if (queue == null) {
            return null;
        }
        return queue.add(request);
    }

    /**
     * Cancels every queued request. It builds and starts a queue first if none exists yet.
     */
    public final Unit cancelAllRequests() {
        RequestQueue queue = getRequestQueue();
        if (queue == null) {
            return null;
        }
        queue.cancelAll(VolleySingleton::shouldCancelRequest);
        return Unit.INSTANCE;
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public static final class Companion {
        private Companion() {}

        public final VolleySingleton getInstance(Context context) {
            return VolleySingleton.getInstance(context);
        }
    }
}
