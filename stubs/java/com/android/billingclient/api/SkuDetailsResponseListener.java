// Stand-in for Play Billing 4.0.0's SkuDetailsResponseListener (no Play Store service here): the
// answer of querySkuDetailsAsync; the list is null when the query failed.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
