package com.pellafen.shared;

import com.google.android.gms.internal.ads.zzbpz;

/**
 * Stores the loaded interstitial on the activity, or clears it when loading fails.
 */
public final class InterstitialLoadCallback extends L1.b_2 {
    public final BaseAdActivity activity;
    public final InterstitialFullScreenCallback fullScreenCallback;

    public InterstitialLoadCallback(BaseAdActivity activity, InterstitialFullScreenCallback fullScreenCallback) {
        this.activity = activity;
        this.fullScreenCallback = fullScreenCallback;
    }

    @Override
    public final void a(C1.m_2 loadAdError) {
        activity.mInterstitialAd = null;
    }

    @Override
    public final void b(zzbpz interstitialAd) {
        activity.mInterstitialAd = interstitialAd;
        // The load time drives the one-hour reload check in maybeLoadInterstitialAd.
        activity.mInterstitialAdLoadTime = System.currentTimeMillis();
        L1.a_2 loadedAd = activity.mInterstitialAd;
        if (loadedAd != null) {
            // The callback is attached before any show, so close and error events reach the
            // activity.
            loadedAd.setFullScreenContentCallback(fullScreenCallback);
        }
        activity.retrieveAdRemovalPrice();
    }
}
