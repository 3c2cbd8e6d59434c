// Stand-in for Google Mobile Ads' InterstitialAd: no network and no ad SDK. load answers on the
// main thread with an ad (or an error for a missing ad unit id); show runs the full-screen
// callbacks as an ad that is shown and then closed by the user would.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad; each loaded ad can be shown once.
 */
public abstract class InterstitialAd {
    private static final String DOMAIN = "com.google.android.gms.ads";
    /** Load error: the request was invalid (here: no ad unit id). */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** Show error: the ad was already shown. */
    private static final int ERROR_CODE_AD_REUSED = 1;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: the ad unit id is empty.", DOMAIN));
            } else {
                loadCallback.onAdLoaded(new LoadedInterstitialAd());
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    private static final class LoadedInterstitialAd extends InterstitialAd {
        private FullScreenContentCallback callback;
        private boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        /**
         * On the main thread: showed and impression, then (as the user closes it) dismissed. A
         * second show reports a failure instead.
         */
        @Override
        public void show(Activity activity) {
            final boolean reused = shown;
            shown = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                FullScreenContentCallback current = callback;
                if (current == null) {
                    return;
                }
                if (reused) {
                    current.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_AD_REUSED,
                            "The ad has already been shown.", DOMAIN));
                    return;
                }
                current.onAdShowedFullScreenContent();
                current.onAdImpression();
            });
            if (!reused) {
                handler.post(() -> {
                    FullScreenContentCallback current = callback;
                    if (current != null) {
                        current.onAdDismissedFullScreenContent();
                    }
                });
            }
        }
    }
}
