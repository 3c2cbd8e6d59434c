// Stand-in for Play Billing 4.0.0's AcknowledgePurchaseResponseListener (no Play Store service
// here): the answer of acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
