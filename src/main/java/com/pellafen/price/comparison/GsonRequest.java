package com.pellafen.price.comparison;

import M0.m_2;
import M0.p_2;
import M0.q_2;

import j4.d_2;
import j4.k_2;
import j4.o_2;

import java.io.UnsupportedEncodingException;

/**
 * Request whose response body is turned into mClazz by one Gson instance shared by all requests.
 */
public class GsonRequest<T> extends m_2 {
    private static final String TAG = "GsonRequest";
    public static final Companion Companion = new Companion(null);
    private static final d_2 gsonDelegate;
    private final Class<T> mClazz;
    private final p_2 mListener;

    // Lazily created, synchronized Gson instance
    static {
        // The mode is fixed here, so only one branch ever runs. An ordinal outside 0–2 throws.
        j4.f_2 mode = j4.f_2.SYNCHRONIZED;
        GsonInitializer initializer = GsonInitializer.INSTANCE;
        int ordinal = mode.ordinal();
        d_2 delegate;
        switch (ordinal) {
            case 0:
                delegate = new k_2(initializer);
                break;
            default: {
                j4.m_2 uninitialized = j4.m_2.a;
                switch (ordinal) {
                    case 1: {
                        j4.j_2 safeLazy = new j4.j_2();
                        delegate = safeLazy;
                        safeLazy.k = initializer;
                        safeLazy.l = uninitialized;
                        break;
                    }
                    case 2: {
                        o_2 unsafeLazy = new o_2();
                        delegate = unsafeLazy;
                        unsafeLazy.k = initializer;
                        unsafeLazy.l = uninitialized;
                        break;
                    }
                    default:
                        throw new A4.m_2();
                }
                break;
            }
        }
        // Assigned once in the static initializer. getGSON resolves it through getValue.
        gsonDelegate = delegate;
    }

    public GsonRequest(String url, Class<T> clazz, p_2 listener, M0.o_2 errorListener) {
        super(0, url, errorListener);
        this.mClazz = clazz;
        this.mListener = listener;
    }

    @Override // M0.m_2
    public void deliverResponse(T response) {
        this.mListener.a(response);
    }

    @Override // M0.m_2
    public q_2 parseNetworkResponse(M0.h response) {
        try {
            // Only an unsupported charset becomes an error response. Any other exception from
            // decoding or Gson parsing escapes this method.
            String str = new String(response.b, o2.f_2.E(response.c));
            Y3.f_2 gson = Companion.getGSON();
            Class<T> mClazz = this.mClazz;
            Object parsed = gson.b(mClazz, str);
            // The cache entry is derived from the same response, so it is kept together with the
            // parsed object.
            M0.b_2 cacheEntry = o2.f_2.D(response);
            return new q_2(parsed, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            M0.a_2 parseError = new M0.a_2(e);
            return new q_2(parseError);
        }
    }

    public static final class Companion {
        public Companion(t4.f_2 marker) {
            this();
        }

        public final Y3.f_2 getGSON() {
            return (Y3.f_2) GsonRequest.gsonDelegate.getValue();
        }

        private Companion() {
        }
    }
}
