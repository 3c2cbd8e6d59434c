package com.pellafen.shared;

import android.view.View;

/**
 * Pairs the root view with its activity so the request can wait in the ads settings queue.
 */
public final class AdViewRequest {
    public final View view;
    public final BaseAdActivity activity;

    public AdViewRequest(View view, BaseAdActivity activity) {
        this.view = view;
        this.activity = activity;
    }
}
