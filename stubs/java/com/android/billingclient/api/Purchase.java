// Stand-in for Play Billing 4.0.0's Purchase (no Play Store service here): a purchase made
// through the stand-in BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Unlike Play Billing's Purchase, built from JSON and a signature, this stub holds one sku,
 * without order, time or signature getters.
 */
public final class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    /** Values of getPurchaseState(). */
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase: {sku=" + sku + ", purchaseState=" + purchaseState + ", acknowledged=" + acknowledged
                + ", purchaseToken=" + purchaseToken + "}";
    }
}
