// Stand-in for Google Mobile Ads' AdLoadCallback (no ad SDK here): the outcome of loading a
// full-screen ad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
