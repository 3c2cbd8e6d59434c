package com.pellafen.shared;

import java.util.List;

/**
 * BaseAdActivity2 implements this, and BillingHelper reports billing readiness through it.
 */
public interface PurchaseStateListener {
    void setBillingAvailable(boolean available);

    void setAdvertisingDisabled(boolean disabled);

    void handlePurchases(List purchases);
}
