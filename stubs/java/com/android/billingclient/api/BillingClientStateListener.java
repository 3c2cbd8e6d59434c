// Stand-in for Play Billing 4.0.0's BillingClientStateListener (no Play Store service here): the
// connection state of a BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
