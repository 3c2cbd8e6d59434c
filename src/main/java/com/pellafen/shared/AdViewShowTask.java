/*
 * Banner ad listener: after a banner loads, it makes the banner visible through the activity if
 * shouldShowAds returns true at that moment.
 */
package com.pellafen.shared;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener that makes the banner visible when it has loaded, but only while shouldShowAds allows it.
 */
public final class AdViewShowTask extends AdListener {

    /**
     * initBannerOnLayout passes 0 and loadBannerAd's direct-view path passes 1; both switch
     * branches run the same check, so any value behaves alike.
     */
    public final int mode;

    public final BaseAdActivity activity;

    public AdViewShowTask(BaseAdActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded() {
        // Visibility is decided when the load finishes, not when it was requested, so a later
        // change in shouldShowAds is respected.
        switch (mode) {
            case 0:
                BaseAdActivity anchoredBannerActivity = activity;
                if (anchoredBannerActivity.shouldShowAds()) {
                    anchoredBannerActivity.showAdView();
                }
                return;
            default:
                BaseAdActivity legacyBannerActivity = activity;
                if (legacyBannerActivity.shouldShowAds()) {
                    legacyBannerActivity.showAdView();
                }
        }
    }
}
