// Stand-in for Play Billing 4.0.0's SkuDetails (no Play Store service here): a product the
// stand-in BillingClient knows, with its type and formatted price.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** BillingClient.SkuType.INAPP or SUBS. */
    public String getType() {
        return type;
    }

    /** Formatted price with its currency sign, e.g. "$1.99". */
    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: {sku=" + sku + ", type=" + type + ", price=" + price + "}";
    }
}
