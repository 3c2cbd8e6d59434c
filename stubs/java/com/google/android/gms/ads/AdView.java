// Stand-in for Google Mobile Ads' AdView: no network and no ad SDK. A plain FrameLayout; loadAd
// puts a visible "Ad" placeholder of the banner's size in it and reports onAdLoaded to its
// AdListener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner ad view. Without an ad size set, the placeholder spans the width at the standard
 * banner height of 50 dp. The layout attributes of the real view are not read.
 */
public class AdView extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = Color.rgb(0xFF, 0xE0, 0x82);
    private static final int DEFAULT_HEIGHT_DP = 50;

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Answers the request on the main thread: the placeholder replaces the previous ad and the
     * listener hears onAdLoaded. A destroyed view loads nothing.
     */
    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            showPlaceholder();
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    /** The stand-in has no refresh timer to stop. */
    public void pause() {
    }

    /** The stand-in has no refresh timer to restart. */
    public void resume() {
    }

    /**
     * Drops the ad and the listener; later loads are ignored.
     */
    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }

    private void showPlaceholder() {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize != null ? Math.round(adSize.getWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = Math.round((adSize != null ? adSize.getHeight() : DEFAULT_HEIGHT_DP) * density);

        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
        placeholder.setGravity(Gravity.CENTER);
        if (adUnitId != null) {
            placeholder.setContentDescription("Ad " + adUnitId);
        }
        removeAllViews();
        addView(placeholder, new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL));
    }
}
