/*
 * Keeps a single static BillingClient and lets billing work run only after the client's connection
 * is ready. ensureBillingReady creates the client on first use, with a listener for purchase
 * updates. It then either runs the given action at once or starts a connection and runs the action
 * on the UI thread after setup succeeds. purchaseDisableAds uses it to run BillingAction mode 0
 * for the disable-ads product id. The state is static and shared with BillingAction, which reads
 * billingClient, appInstance and skuDetailsList.
 */
package com.pellafen.shared;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BillingHelper {
    public static final BillingHelper INSTANCE = new BillingHelper();
    /**
     * Null until the first ensureBillingReady call creates the client; after that the same client
     * is reused.
     */
    public static BillingClient billingClient;
    /**
     * When this is null, every listener here drops billing results without changing the ad state.
     */
    public static AdActivity appInstance;
    public static ArrayList<SkuDetails> skuDetailsList;

    public static void purchaseDisableAds(Activity activity) {
        String string = activity.getString(R.string.disable_ads_sku_id);
        // Once billing is ready, mode 0 queries the purchases of the disable-ads product.
        ensureBillingReady(activity, new BillingAction(0, new EmptyMarker() {}, string));
    }

    // Creates and connects the billing client if needed, then runs the action once billing is ready
    public static void ensureBillingReady(Activity activity, Function0<Unit> onReady) {
        // The listener captures the activity of the first call, so later calls reuse this client,
        // and the getString below keeps using that first activity.
        if (billingClient == null) {
            // A completed or already owned purchase of the disable-ads product disables ads; a
            // cancelled or failed one changes nothing.
            PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
                AdActivity app = appInstance;
                if (app == null) {
                    return;
                }
                // Every purchase goes to handlePurchases, then the first purchased entry that
                // lists the disable-ads id disables ads, and break stops the scan there.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    app.handlePurchases(purchases);
                    String disableAdsSku = activity.getString(R.string.disable_ads_sku_id);
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getSkus().contains(disableAdsSku)) {
                            app.setAdvertisingDisabled(true);
                            break;
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    app.setAdvertisingDisabled(true);
                }
            };
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        BillingClient client = billingClient;
        // When the client is not ready, onReady runs only from the setup callback, so a failed
        // setup drops the action.
        if (!client.isReady()) {
            BillingClient pendingClient = billingClient;
            pendingClient.startConnection(new BillingClientStateListener() {
                // On success onReady runs on the UI thread; on failure ads are shown, since no
                // purchase can be confirmed.
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // appInstance is read inside the runnable, at the time it runs, so it picks up
                    // whatever instance is set by then.
                    activity.runOnUiThread(() -> {
                        PurchaseStateListener purchaseStateListener = appInstance;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchaseStateListener != null) {
                                purchaseStateListener.setBillingAvailable(true);
                            }
                            onReady.invoke();
                        } else if (purchaseStateListener != null) {
                            purchaseStateListener.setBillingAvailable(false);
                            purchaseStateListener.setAdvertisingDisabled(false);
                        }
                    });
                }

                // The next ensureBillingReady call connects again, since the client is not ready.
                @Override
                public void onBillingServiceDisconnected() {
                    PurchaseStateListener purchaseStateListener = appInstance;
                    if (purchaseStateListener != null) {
                        purchaseStateListener.setBillingAvailable(false);
                    }
                }
            });
            // Without this return, onReady would also run at once, before the connection is ready.
            return;
        }
        // On the ready path, onReady runs synchronously on the caller's thread rather than being
        // posted to the UI thread.
        PurchaseStateListener purchaseStateListener = appInstance;
        if (purchaseStateListener != null) {
            purchaseStateListener.setBillingAvailable(true);
        }
        onReady.invoke();
    }
}
