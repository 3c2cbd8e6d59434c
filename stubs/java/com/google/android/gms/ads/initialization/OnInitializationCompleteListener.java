// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (no ad SDK here): the callback
// MobileAds.initialize makes when initialisation has finished.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
