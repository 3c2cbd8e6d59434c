// Stand-in for Play Billing 4.0.0's PurchasesResponseListener (no Play Store service here): the
// answer of queryPurchasesAsync (never a null list).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
