package com.pellafen.shared;

import I1.B0_2;
import I1.C0_2;
import I1.D0_2;
import I1.r_2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.zzbgc;
import com.google.android.gms.internal.ads.zzbhy;
import com.google.android.gms.internal.ads.zzbsr;
import com.google.android.gms.internal.ads.zzcdr;
import com.google.android.gms.internal.ads.zzcdv;
import com.google.android.gms.internal.ads.zzcec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ads layer over BaseAdActivity2: banner and interstitial loading, Mobile Ads setup and the
 * ad-removal offer. A non-null banner field is what isAdSdkInitialized reports.
 */
public abstract class BaseAdActivity extends BaseAdActivity2 {
    // properties

    private AdView mBannerAdView;
    L1.a_2 mInterstitialAd;
    long mInterstitialAdLoadTime;
    private boolean mInitialLayoutComplete;

    // functions

    @Override
    public boolean isInterstitialAdLoaded() {
        return mInterstitialAd != null;
    }

    @Override
    public void maybeLoadInterstitialAd() {
        // Reload when nothing is cached or the cached ad is over an hour old. An ad loaded 61
        // minutes ago is replaced.
        if ((mInterstitialAd == null) || ((System.currentTimeMillis() - mInterstitialAdLoadTime) > TimeUnit.HOURS.toMillis(1))) {
            // Each request gets a fresh callback pair, so the load time is reset only by a
            // successful load.
            InterstitialFullScreenCallback mInterstitialFullScreenCallback = new InterstitialFullScreenCallback(this);
            InterstitialLoadCallback mInterstitialLoadCallback = new InterstitialLoadCallback(this, mInterstitialFullScreenCallback);

            // Initiate a request for an interstitial ad
            try {
                L1.a_2.load(this, getString(R.string.interstitial_ad_unit_id), new C1.h(new C1.g_2(0)), mInterstitialLoadCallback);
            } catch (RuntimeException | OutOfMemoryError ignored) {
                mInterstitialAd = null;
            }
        }
    }

    /**
     * Subclasses override this to block showing; the base always allows it.
     */
    public boolean isMeetConditionsToShowInterstitialAd() {
        return true;
    }

    @Override
    public void showInterstitialAd() {
        if (isMeetConditionsToShowInterstitialAd()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }
    }

    @Override
    public void loadBannerAd(View view) {
        int stubViewResId = getAnchoredAdaptiveBannerAdViewResourceId();
        // A non-zero id selects the adaptive banner inside that container. Zero uses the passed
        // view as a ready AdView.
        if (stubViewResId != 0) {
            mBannerAdView = new AdView(this);
            FrameLayout container = findViewById(stubViewResId);
            container.addView(mBannerAdView);

            // Size and load the banner once the layout is known
            container.getViewTreeObserver().addOnGlobalLayoutListener(() -> BaseAdActivity.initBannerOnLayout(this));
        } else {
            // view may be null; then no banner exists and isAdSdkInitialized stays false.
            mBannerAdView = (AdView) view;
            if (mBannerAdView != null) {
                C1.g_2 builder = new C1.g_2(0);
                mBannerAdView.b(new C1.h(builder));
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
            mBannerAdView.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mBannerAdView != null) {
            mBannerAdView.c();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerAdView != null) {
            mBannerAdView.d();
        }
    }

    @Override
    public boolean isAdSdkInitialized() {
        return mBannerAdView != null;
    }

    @Override
    public void initializeAdsSdk(View rootView) {
        // Under the lock on a: if c is set, the request is queued; if d is set, the banner loads
        // at once; otherwise this call sets c and starts initialisation after the lock is
        // released.
        AdViewRequest adViewRequest = new AdViewRequest(rootView, this);

        // Initialize the Google Mobile Ads SDK.
        D0_2 settingManager = D0_2.c();
        boolean startInitialization = false;
        synchronized (settingManager.a) {
            if (settingManager.c) {
                settingManager.b.add(adViewRequest);
            } else if (settingManager.d) {
                settingManager.b();
                if (rootView != null) {
                    loadBannerAd(rootView);
                }
            } else {
                settingManager.c = true;
                settingManager.b.add(adViewRequest);
                startInitialization = true;
            }
        }
        // Only the caller that set c reaches this block, so the start sequence runs once.
        if (startInitialization) {
            synchronized (settingManager.e) {
                try {
                    settingManager.a(this);
                    settingManager.f.w(new C0_2(settingManager));
                    settingManager.f.j(new zzbsr());
                    settingManager.g.getClass();
                    settingManager.g.getClass();
                } catch (RemoteException e) {
                    zzcec.zzk("MobileAdsSettingManager initialization failed", e);
                }
                zzbgc.zza(this);
                // Flags choose the thread: a background executor, the calling thread, or a second
                // executor.
                if ((Boolean) zzbhy.zza.zze()
                        && ((Boolean) r_2.d.c.zza(zzbgc.zzkF)).booleanValue()) {
                    zzcec.zze("Initializing on bg thread");
                    zzcdr.zza.execute(new B0_2(settingManager, this, 0));
                } else if (!((Boolean) zzbhy.zzb.zze()) || !((Boolean) r_2.d.c.zza(zzbgc.zzkF))) {
                    zzcec.zze("Initializing on calling thread");
                    settingManager.e(this);
                } else {
                    zzcdr.zzb.execute(new B0_2(settingManager, this, 1));
                }
            }
        }

        // Set your test devices.
        MobileAds.a();

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.clear();
        String[] ids = new String[]{"B3EEABB8EE11C2BE770B684D95219ECB", "36FCE5CA8F36029B483B38C9D1607E47", "92C33C590F8B644C231E7639CAB96D61", "C165EC971B7D48A7EEB38EF7B79E34CD", "1DA100BDE8516D42F1855E7C65299F3B", "D654E384DB4EFDE4073633DB09E32B86"};
        List devices = k4.e_2.V(ids);
        testDeviceIds.addAll(devices);
        C1.t_2 defaultSetting = C1.t_2.DEFAULT;
        C1.u_2 configuration = new C1.u_2(testDeviceIds, defaultSetting);
        // This runs on every call, even when initialisation was only queued.
        MobileAds.b(configuration);
    }

    @Override
    public void handlePurchases(List<? extends Purchase> purchases) {
        // A null list is ignored.
        if (purchases != null) {
            // A purchase missing the "acknowledged" key counts as acknowledged and is skipped.
            for (Purchase purchase : purchases) {
                // Acknowledge purchases that are not yet acknowledged
                if ((purchase.c.optInt("purchaseState", 1) != 4) &&
                        (!purchase.c.optBoolean("acknowledged", true))) {
                    // Reads "token", falling back to "purchaseToken" when it is absent.
                    String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    } else {
                        A3.d_2 params = new A3.d_2(3, false);
                        params.l = token;
                        // Without a billing helper or client, acknowledgement is skipped with no
                        // error.
                        if (mBillingHelper != null) {
                            L0.b_2 billingClient = BillingHelper.billingClient;
                            if (billingClient != null) {
                                billingClient.a(params, new O.g_2(3));
                            }
                        }
                    }
                }
            }
        }
    }

    public static void initBannerOnLayout(BaseAdActivity activity) {
        // Global layout fires many times, and the listener stays registered. Only the first pass
        // sizes and loads the banner.
        if (!activity.mInitialLayoutComplete) {
            activity.mInitialLayoutComplete = true;

            if (activity.mBannerAdView != null) {
                // Compute and set ad size dynamically, depending on width etc
                // Update this logic if re-using
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float density = outMetrics.density;
                View adContainer = activity.findViewById(activity.getAnchoredAdaptiveBannerAdViewResourceId());
                float adWidthPixels = adContainer.getRootView().getWidth();
                // If the ad hasn't been laid out, default to the full screen width
                if (adWidthPixels == 0) {
                    adWidthPixels = outMetrics.widthPixels;
                }
                // Pixels to dp: 1080 px at density 2.75 gives 392.
                int adWidth = (int) (adWidthPixels / density);
                C1.i_2 anchoredAdaptiveSize = C1.i_2.i;
                C1.i_2 size = zzcdv.zzc(activity, adWidth, 50, 0);
                size.d = true;

                // This will be the size of the ad
                activity.mBannerAdView.setAdSize(size);
            }

            if (activity.mBannerAdView != null) {
                // Size and ad unit are set before the load request below.
                activity.mBannerAdView.setAdUnitId(activity.getString(activity.getAnchoredAdaptiveBannerAdUnitStringResId()));
            }
            C1.h adRequest;
            if (activity.mBannerAdView != null) {
                adRequest = new C1.h(new C1.g_2(0));
                activity.mBannerAdView.b(adRequest);
            }
            C1.c_2 listener;
            if (activity.mBannerAdView != null) {
                // The listener is set after the load request; AdViewShowTask shows the banner only
                // while shouldShowAds holds.
                listener = new AdViewShowTask(activity, 0);
                activity.mBannerAdView.setAdListener(listener);
            }
        }
    }

    public void offerRemovalOfAds() {
        // offer for ad removal
        L.h builder = new L.h(this);
        g.f_2 params = (g.f_2) builder.l;
        params.d = params.a.getText(R.string.warning);

        final String mesg;
        // A null or empty price falls back to the message without a price.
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
        params.f = mesg;

        DialogInterface.OnClickListener listener = new RemoveAdsClickListener(this);
        Context context = params.a;
        params.g = context.getText(android.R.string.ok);
        params.h = listener;
        params.i = context.getText(android.R.string.cancel);

        builder.j().show();
        // Saving the time starts the 24-hour gap checked in InterstitialFullScreenCallback.b. It
        // is written right after show, even if the user then cancels.
        getMPrefs().edit().putLong("upgrade_prompt_last_shown", System.currentTimeMillis()).apply();
    }

}
