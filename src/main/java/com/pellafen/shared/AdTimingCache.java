/*
 * Holds an application context, an ArrayMap and two millisecond durations, with a volatile static
 * field for sharing one instance.
 */
package com.pellafen.shared;

import android.content.Context;
import android.util.ArrayMap;

public final class AdTimingCache {
    public static volatile AdTimingCache instance;
    public final Context appContext;
    public long cacheExpiryMillis;
    public final ArrayMap cache = new ArrayMap<>();
    /**
     * 86,400,000 ms is 24 hours.
     */
    public long refreshIntervalMillis = 86400000;

    public AdTimingCache(AdActivity activity) {
        // 1000 * 60 * 60 * 24 * 4 = 345,600,000 ms, or four days, which still fits in an int, so
        // the product does not overflow.
        this.cacheExpiryMillis = 1000 * 60 * 60 * 24 * 4;
        this.appContext = activity.getApplicationContext();
    }
}
