package com.pellafen.shared;

import android.view.View;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Pairs the root view with its activity so the banner loads once the Mobile Ads SDK has
 * initialized.
 */
public final class AdViewRequest implements OnInitializationCompleteListener {
    public final View view;
    public final BaseAdActivity activity;

    public AdViewRequest(View view, BaseAdActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        if (view != null) {
            activity.loadBannerAd(view);
        }
    }
}
