/*
 * Handles the result of one interstitial load request. It stores the ad and its load time on the
 * activity, then attaches the full-screen callback created for that request. It also refreshes the
 * ad-removal price.
 */
package com.pellafen.shared;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final BaseAdActivity activity;
    public final InterstitialFullScreenCallback fullScreenCallback;

    public InterstitialLoadCallback(BaseAdActivity activity, InterstitialFullScreenCallback fullScreenCallback) {
        this.activity = activity;
        this.fullScreenCallback = fullScreenCallback;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Clearing the field makes isInterstitialAdLoaded false, and the next
        // maybeLoadInterstitialAd call requests again.
        activity.mInterstitialAd = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        activity.mInterstitialAd = interstitialAd;
        // Starts the one-hour window after which maybeLoadInterstitialAd requests a replacement.
        activity.mInterstitialAdLoadTime = System.currentTimeMillis();
        InterstitialAd loadedAd = activity.mInterstitialAd;
        if (loadedAd != null) {
            // Attached before any show, so the impression, dismissal and click handlers run for
            // this ad.
            loadedAd.setFullScreenContentCallback(fullScreenCallback);
        }
        activity.retrieveAdRemovalPrice();
    }
}
