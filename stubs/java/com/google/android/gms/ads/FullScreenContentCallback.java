// Stand-in for Google Mobile Ads' FullScreenContentCallback (no ad SDK here): events of a
// full-screen ad, all empty by default; the stand-in InterstitialAd calls them.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
