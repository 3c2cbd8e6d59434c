// Stand-in for Google Mobile Ads' LoadAdError (no ad SDK here): the error an ad load reports.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
