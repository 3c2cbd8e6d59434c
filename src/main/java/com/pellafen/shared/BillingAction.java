/*
 * Runs one of two billing actions as a no-argument Kotlin function, with mode choosing the action
 * and both relying on BillingHelper's static state. Mode 0 queries the owned in-app purchases
 * asynchronously and reports to BillingHelper.appInstance whether the product id is owned. Mode 1
 * looks up that product in BillingHelper.skuDetailsList and launches the purchase flow on the
 * given activity. Both read BillingHelper.billingClient, so they expect
 * BillingHelper.ensureBillingReady to have created the client first. Any other mode throws
 * IllegalArgumentException.
 */
package com.pellafen.shared;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Mode selects the action, and context and sku are cast per mode. Mode 0 needs an EmptyMarker and
 * a product id String. Mode 1 needs an Activity and a product id.
 */
public final class BillingAction extends Lambda<Unit> implements Function0<Unit> {
    public final Object context;
    public final Object sku;
    public final int mode;

    public BillingAction(int mode, Object context, Object sku) {
        super(0);
        this.mode = mode;
        this.context = context;
        this.sku = sku;
    }

    @Override
    public final Unit invoke() {
        switch (mode) {
            case 0: {
                // Queries the in-app purchases; ads are disabled when the product is owned. The
                // listener is never called.
                EmptyMarker listener = (EmptyMarker) this.context;
                String productId = (String) this.sku;
                // Runs when the asynchronous query finishes; a non-OK response leaves the ad state
                // and the purchases untouched.
                PurchasesResponseListener responseListener = (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        boolean owned = false;
                        if (purchases != null) {
                            // owned becomes true if any entry in the purchased state lists
                            // productId, so pending purchases do not count; the loop keeps running
                            // after a match without changing the result.
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.getSkus().contains(productId)) {
                                    owned = true;
                                }
                            }
                        }
                        AdActivity appInstance = BillingHelper.appInstance;
                        if (appInstance != null) {
                            // This is called for every OK response, so when the product is not
                            // owned, for example with an empty or null purchase list, it passes
                            // false.
                            appInstance.setAdvertisingDisabled(owned);
                            if (owned) {
                                // The whole purchase list is handed on, not just the matching
                                // entry.
                                appInstance.handlePurchases(purchases);
                            }
                        }
                    }
                };
                BillingClient client = BillingHelper.billingClient;
                // Without a client, nothing is queried.
                if (client != null) {
                    client.queryPurchasesAsync(BillingClient.SkuType.INAPP, responseListener);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // Starts the purchase flow for the product with the given id
                Iterable detailsList = BillingHelper.skuDetailsList;
                Activity activity = (Activity) this.context;
                if (detailsList != null) {
                    // result stays null when no client exists, and the check below treats that the
                    // same as a failed launch.
                    BillingResult result = null;
                    SkuDetails details = null;
                    // The first entry whose sku equals the id is used; every element is cast, so
                    // the list must hold only SkuDetails.
                    for (Object candidate : detailsList) {
                        if (Objects.equals(((SkuDetails) candidate).getSku(), (String) this.sku)) {
                            details = (SkuDetails) candidate;
                            break;
                        }
                    }
                    if (details != null) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                        BillingClient client = BillingHelper.billingClient;
                        if (client != null) {
                            result = client.launchBillingFlow(activity, flowParams);
                        }
                        // A toast is shown for a null result or any non-OK response code from
                        // launching the flow.
                        if (result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Toast.makeText(activity, R.string.error_purchase_failed, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // This branch is taken when no loaded details match the product id.
                        Toast.makeText(activity, R.string.error_purchase_failed, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // This branch is taken when no details list has been loaded at all.
                    Toast.makeText(activity, R.string.error_purchase_failed, Toast.LENGTH_LONG).show();
                }
                return Unit.INSTANCE;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

}
