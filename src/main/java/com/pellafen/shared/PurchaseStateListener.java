package com.pellafen.shared;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * AdActivity implements this, and BillingHelper reports billing readiness through it.
 */
public interface PurchaseStateListener {
    void setBillingAvailable(boolean available);

    void setAdvertisingDisabled(boolean disabled);

    void handlePurchases(List<? extends Purchase> purchases);
}
