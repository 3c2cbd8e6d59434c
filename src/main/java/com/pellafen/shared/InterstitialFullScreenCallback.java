package com.pellafen.shared;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.concurrent.TimeUnit;

/**
 * Full-screen events for one interstitial. onAdImpression advances the session count and preloads
 * the next ad.
 */
public final class InterstitialFullScreenCallback extends FullScreenContentCallback {

    public final BaseAdActivity activity;

    public InterstitialFullScreenCallback(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClicked() {
        // Pause interstitial ads for five minutes.
        activity.pauseInterstitialAds(300000L);
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        long lastDisplayedTime = activity.getMPrefs().getLong(AdActivity.UPGRADE_PROMPT_LAST_SHOWN_DATE_PREFERENCE_KEY, 0L);

        if (System.currentTimeMillis() - lastDisplayedTime < TimeUnit.HOURS.toMillis(24)) {
            // The upgrade prompt was shown within the last 24 hours, so abort
            return;
        } else {
            // Offer on the first interstitial of the session and on every fifth one
            if (AdActivity.mInterstitialCountThisSession != 1) {
                // Counts 1, 5, 10 and 15 reach the offer; 2 to 4 and 6 to 9 return. A count of 0
                // also passes, since 0 % 5 is 0.
                if (AdActivity.mInterstitialCountThisSession % 5 != 0) {
                    return;
                }
            }
            activity.offerRemovalOfAds();
        }
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        activity.mInterstitialAd = null;
    }

    @Override
    public final void onAdImpression() {
        // Dropping the shown ad makes maybeLoadInterstitialAd request a new one.
        activity.mInterstitialAd = null;
        AdActivity.mInterstitialCountThisSession = AdActivity.mInterstitialCountThisSession + 1;
        AdActivity.mShouldBeginShowingInterstitialAds = false;
        activity.maybeLoadInterstitialAd();
        activity.retrieveAdRemovalPrice();
    }
}
