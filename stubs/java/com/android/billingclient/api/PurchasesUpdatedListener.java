// Stand-in for Play Billing 4.0.0's PurchasesUpdatedListener (no Play Store service here):
// purchases made or failed in a purchase flow; the list is null when nothing was bought.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
