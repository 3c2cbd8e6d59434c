package com.pellafen.shared;

import C1.c_2;

/**
 * Ad listener that makes the banner visible when e fires, but only while shouldShowAds allows it.
 */
public final class AdViewShowTask extends c_2 {

    public final int mode;

    public final BaseAdActivity activity;

    public AdViewShowTask(BaseAdActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void e() {
        // 0 is used for the adaptive banner and 1 for a banner passed in; both branches do the
        // same.
        switch (mode) {
            case 0:
                BaseAdActivity baseAdActivity = activity;
                if (baseAdActivity.shouldShowAds()) {
                    baseAdActivity.showAdView();
                }
                return;
            default:
                BaseAdActivity baseAdActivity2 = activity;
                if (baseAdActivity2.shouldShowAds()) {
                    baseAdActivity2.showAdView();
                }
        }
    }
}
