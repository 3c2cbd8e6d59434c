/*
 * Runs the activity's ads. initializeAdsSdk starts Mobile Ads with an AdViewRequest, and when
 * initialization completes that request calls loadBannerAd. That method either adds a new AdView
 * to a FrameLayout container and sizes and loads it on the first layout pass, or loads the view it
 * was given. Both banner paths attach an AdViewShowTask. Interstitials load through
 * InterstitialLoadCallback, which fills the package-private ad and load-time fields.
 * InterstitialFullScreenCallback clears the ad after an impression and requests the next one.
 * Banner lifecycle calls follow the activity's pause, resume and destroy. offerRemovalOfAds shows
 * a dialog whose OK button leads to removeAds.
 */
package com.pellafen.shared;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ads layer over AdActivity: banner and interstitial loading, Mobile Ads setup and the
 * ad-removal offer. A non-null banner field is what isAdSdkInitialized reports.
 */
public abstract class BaseAdActivity extends AdActivity {
    // properties

    private AdView mBannerAdView;
    /**
     * Package-private so the load and full-screen callbacks can set and clear it; null means no
     * interstitial is ready to show.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Wall-clock milliseconds of the last successful load, set in
     * InterstitialLoadCallback.onAdLoaded.
     */
    long mInterstitialAdLoadTime;
    /**
     * The global layout listener stays registered and fires on every layout pass, so this flag is
     * what limits banner sizing and loading to a single run.
     */
    private boolean mInitialLayoutComplete;

    // functions

    @Override
    public boolean isInterstitialAdLoaded() {
        return mInterstitialAd != null;
    }

    @Override
    public void maybeLoadInterstitialAd() {
        // Requests a new ad when none is held or the held one is over an hour old: an ad loaded at
        // 10:00 is replaced by a request made at 11:01 but kept at 10:59.
        if ((mInterstitialAd == null) || ((System.currentTimeMillis() - mInterstitialAdLoadTime) > TimeUnit.HOURS.toMillis(1))) {
            // Fresh callbacks for each request; the full-screen callback is handed to the load
            // callback so it can attach it to the ad once loaded.
            InterstitialFullScreenCallback mInterstitialFullScreenCallback = new InterstitialFullScreenCallback(this);
            InterstitialLoadCallback mInterstitialLoadCallback = new InterstitialLoadCallback(this, mInterstitialFullScreenCallback);

            // Initiate a request for an interstitial ad
            try {
                InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), mInterstitialLoadCallback);
            } catch (RuntimeException | OutOfMemoryError ignored) {
                // A request that throws also drops any ad already held, so isInterstitialAdLoaded
                // reports false afterwards.
                mInterstitialAd = null;
            }
        }
    }

    /**
     * Overridable gate for showInterstitialAd; this class always allows showing.
     */
    public boolean isMeetConditionsToShowInterstitialAd() {
        return true;
    }

    @Override
    public void showInterstitialAd() {
        if (isMeetConditionsToShowInterstitialAd()) {
            // Showing does not clear the field here; InterstitialFullScreenCallback does that on
            // impression or on a failure to show.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }
    }

    @Override
    public void loadBannerAd(View view) {
        int stubViewResId = getAnchoredAdaptiveBannerAdViewResourceId();
        // A resource id of 0 selects the direct path, where the passed view is used as the banner.
        if (stubViewResId != 0) {
            mBannerAdView = new AdView(this);
            FrameLayout container = findViewById(stubViewResId);
            // The banner is added before it has a size or ad unit; initBannerOnLayout supplies
            // both once the container's width is known.
            container.addView(mBannerAdView);

            // Size and load the banner once the layout is known
            container.getViewTreeObserver().addOnGlobalLayoutListener(() -> BaseAdActivity.initBannerOnLayout(this));
        } else {
            // On this path the passed view must itself be an AdView or null; any other view makes
            // the cast throw ClassCastException.
            mBannerAdView = (AdView) view;
            if (mBannerAdView != null) {
                AdRequest.Builder builder = new AdRequest.Builder();
                mBannerAdView.loadAd(builder.build());
            }
            if (mBannerAdView != null) {
                mBannerAdView.setAdListener(new AdViewShowTask(this, 1));
            }
        }
    }

    @Override
    public void hideAdView() {
        if (mBannerAdView == null) {
            return;
        }
        // GONE also removes the banner's space from the layout, not just its drawing.
        mBannerAdView.setVisibility(View.GONE);
    }

    public void showAdView() {
        if (mBannerAdView == null) {
            return;
        }
        mBannerAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        if (mBannerAdView != null) {
            // The banner is destroyed before the activity's own teardown.
            mBannerAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mBannerAdView != null) {
            // The banner pauses before the activity does and resumes after it (below), mirroring
            // the lifecycle order.
            mBannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }
    }

    @Override
    public boolean isAdSdkInitialized() {
        // Becomes true once loadBannerAd has assigned a banner; on the direct path, a null view
        // leaves it false.
        return mBannerAdView != null;
    }

    @Override
    public void initializeAdsSdk(View rootView) {
        // The banner loads once the SDK reports that initialization is complete.
        AdViewRequest adViewRequest = new AdViewRequest(rootView, this);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, adViewRequest);

        // Set your test devices.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.clear();
        // These strings are passed to the SDK as test device ids, and ad requests from matching
        // devices receive test ads.
        String[] ids = new String[]{"B3EEABB8EE11C2BE770B684D95219ECB", "36FCE5CA8F36029B483B38C9D1607E47", "92C33C590F8B644C231E7639CAB96D61", "C165EC971B7D48A7EEB38EF7B79E34CD", "1DA100BDE8516D42F1855E7C65299F3B", "D654E384DB4EFDE4073633DB09E32B86"};
        List<String> devices = Arrays.asList(ids);
        testDeviceIds.addAll(devices);
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // This runs on every call, even when initialization was already started.
        MobileAds.setRequestConfiguration(configuration);
    }

    @Override
    public void handlePurchases(List<? extends Purchase> purchases) {
        // A null list is ignored, and only purchases that are PURCHASED and not yet acknowledged
        // are acted on.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Acknowledge purchases that are not yet acknowledged
                if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) &&
                        (!purchase.isAcknowledged())) {
                    String token = purchase.getPurchaseToken();
                    if (token == null) {
                        // The exception ends the loop, so purchases later in the list are not
                        // acknowledged in this call.
                        throw new IllegalArgumentException("Purchase token must be set");
                    } else {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token).build();
                        if (mBillingHelper != null) {
                            // The client is read from the static BillingHelper field, not through
                            // mBillingHelper, which is only checked for null.
                            BillingClient billingClient = BillingHelper.billingClient;
                            if (billingClient != null) {
                                // The acknowledgement result callback is empty, so success or
                                // failure is not acted on here.
                                billingClient.acknowledgePurchase(params, billingResult -> {
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static and called from the container's global layout listener; it does its work only on the
     * first call for a given activity.
     */
    public static void initBannerOnLayout(BaseAdActivity activity) {
        if (!activity.mInitialLayoutComplete) {
            activity.mInitialLayoutComplete = true;

            // Each step checks the banner for null because the activity's field is read afresh on
            // every use.
            if (activity.mBannerAdView != null) {
                // Compute and set ad size dynamically, depending on width etc
                // Update this logic if re-using
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float density = outMetrics.density;
                View adContainer = activity.findViewById(activity.getAnchoredAdaptiveBannerAdViewResourceId());
                // Container width in pixels, which is 0 before the container has been laid out.
                float adWidthPixels = adContainer.getWidth();
                // If the ad hasn't been laid out, default to the full screen width
                if (adWidthPixels == 0) {
                    adWidthPixels = outMetrics.widthPixels;
                }
                // Converts to density-independent pixels for the SDK: a 1080 px container at
                // density 2.75 gives 392 dp.
                int adWidth = (int) (adWidthPixels / density);
                // The adaptive anchored size depends on both width and orientation, so it is
                // computed only once the width is real or has fallen back to the screen width.
                AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

                // This will be the size of the ad
                activity.mBannerAdView.setAdSize(size);
            }

            if (activity.mBannerAdView != null) {
                // Size and ad unit id are both set before loadAd, as the SDK requires of an AdView
                // before loading.
                activity.mBannerAdView.setAdUnitId(activity.getString(activity.getAnchoredAdaptiveBannerAdUnitStringResId()));
            }
            AdRequest adRequest;
            if (activity.mBannerAdView != null) {
                adRequest = new AdRequest.Builder().build();
                activity.mBannerAdView.loadAd(adRequest);
            }
            AdListener listener;
            if (activity.mBannerAdView != null) {
                // Mode 0 marks the adaptive-banner path; the listener shows the banner after load
                // if ads are allowed.
                listener = new AdViewShowTask(activity, 0);
                activity.mBannerAdView.setAdListener(listener);
            }
        }
    }

    public void offerRemovalOfAds() {
        // offer for ad removal
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);

        final String mesg;
        // A non-null, non-empty price selects the prompt that includes it; a null or empty price
        // falls back to the prompt without one.
        if (adRemovalPrice != null) {
            String price = adRemovalPrice;
            if (price.length() > 0) {
                mesg = getString(R.string.removing_ads_prompt_with_price, adRemovalPrice);
            } else {
                mesg = getString(R.string.removing_ads_prompt_without_price);
            }
        } else {
            mesg = getString(R.string.removing_ads_prompt_without_price);
        }
        builder.setMessage(mesg);

        // OK leads to removeAds; Cancel has no listener, so it only closes the dialog.
        DialogInterface.OnClickListener listener = new RemoveAdsClickListener(this);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.create().show();
        // Saving the time starts the 24-hour gap checked in
        // InterstitialFullScreenCallback.onAdDismissedFullScreenContent. It
        // is written right after show, even if the user then cancels.
        getMPrefs().edit().putLong(UPGRADE_PROMPT_LAST_SHOWN_DATE_PREFERENCE_KEY, System.currentTimeMillis()).apply();
    }

}
