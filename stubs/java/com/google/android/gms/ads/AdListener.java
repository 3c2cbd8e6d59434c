// Stand-in for Google Mobile Ads' AdListener (no ad SDK here): the banner ad event the app
// overrides, empty by default; the stand-in AdView calls onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
