package com.pellafen.price.comparison;

import M0.m_2;
import M0.n_2;

import android.content.Context;

import androidx.recyclerview.widget.L0_2;

import com.android.volley.toolbox.d_2;

import java.util.HashSet;

/**
 * Each getInstance call returns a new object, and each object lazily builds and owns its own
 * request queue.
 */
public final class VolleySingleton {
    public static final Companion Companion = new Companion();
    private n_2 mRequestQueue;
    private final Context mContext;

    public VolleySingleton(Context context) {
        mContext = context;
    }

    /**
     * Filter used by cancelAllRequests; it accepts every request.
     */
    private static boolean shouldCancelRequest(m_2 request) {
        return true;
    }

    /**
     * Builds the queue on first use and keeps it in the field, so later calls return the same
     * running queue.
     */
    private n_2 getMRequestQueue() {
        n_2 mRequestQueue = this.mRequestQueue;
        if (mRequestQueue == null) {
            L0_2 network = new L0_2(new c2.g_2(27));
            // The supplier is built from the application context, not the passed-in one.
            L0_2 cacheSupplier = new L0_2(mContext.getApplicationContext(), 3);
            mRequestQueue = new n_2(new d_2(cacheSupplier), network);

            // Stop the queue's running dispatcher threads before starting new ones.
            M0.c_2 cacheDispatcher = mRequestQueue.i;
            // The null checks let this run on a queue whose dispatchers were never started.
            if (cacheDispatcher != null) {
                cacheDispatcher.o = true;
                cacheDispatcher.interrupt();
            }
            for (M0.g_2 dispatcher : mRequestQueue.h) {
                if (dispatcher != null) {
                    dispatcher.o = true;
                    dispatcher.interrupt();
                }
            }
            // One cache dispatcher, plus one network dispatcher per slot in h; the queue decides
            // the slot count.
            mRequestQueue.i = new M0.c_2(mRequestQueue.c, mRequestQueue.d, mRequestQueue.e, mRequestQueue.g);
            mRequestQueue.i.start();
            for (int index = 0; index < mRequestQueue.h.length; index++) {
                M0.g_2 dispatcher = new M0.g_2(mRequestQueue.d, mRequestQueue.f, mRequestQueue.e, mRequestQueue.g);
                mRequestQueue.h[index] = dispatcher;
                dispatcher.start();
            }
            // Stored only after every dispatcher has started, so a returned queue is already
            // running.
            this.mRequestQueue = mRequestQueue;
        }
        return mRequestQueue;
    }

    /**
     * Adds the request to the tracked set b before dispatching, so cancelAllRequests finds it
     * while it waits in either queue.
     */
    public final <T> m_2 addToRequestQueue(m_2 request) {
        n_2 mRequestQueue = getMRequestQueue();
        if (mRequestQueue == null) {
            return null;
        }
        request.setRequestQueue(mRequestQueue);
        // cancelAllRequests walks b under the same lock.
        synchronized (mRequestQueue.b) {
            mRequestQueue.b.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(mRequestQueue.a.incrementAndGet());
        request.addMarker("add-to-queue");

        mRequestQueue.a();

        // If the request is uncacheable, skip the cache queue and go straight to the network.
        if (!request.shouldCache()) {
            mRequestQueue.d.add(request);
        } else {
            mRequestQueue.c.add(request);
        }
        return request;
    }

    /**
     * Cancels every tracked request. It builds and starts a queue first if none exists yet.
     */
    public final j4.n_2 cancelAllRequests() {
        n_2 mRequestQueue = getMRequestQueue();
        if (mRequestQueue == null) {
            return null;
        }
        synchronized (mRequestQueue.b) {
            for (m_2 request : (HashSet<m_2>) mRequestQueue.b) {
                if (shouldCancelRequest(request)) {
                    request.cancel();
                }
            }
        }
        return j4.n_2.a;
    }

    public static final class Companion {
        private Companion() {}

        public final VolleySingleton getInstance(Context context) {
            return new VolleySingleton(context);
        }
    }
}
