// Stand-in for Play Billing 4.0.0's BillingClient: the served library cannot reach a Play Store
// service here. This client connects at once, knows the app's product with its price, owns no
// purchase (unpaid) and answers a purchase flow as cancelled by the user; only a test's own call
// (setNextPurchaseSucceedsForTest) makes the next purchase succeed. Purchases are kept for the
// process. Every answer is delivered on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {

    /** Values of BillingResult.getResponseCode(). */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The store's products: sku to {type, price}. */
    private static final Map<String, String[]> PRODUCTS =
            Collections.singletonMap("remove_ads", new String[]{SkuType.INAPP, "$1.99"});

    /** Purchases made in this process, by sku. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static boolean nextPurchaseSucceeds;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Only tests call this. Arms (true) or disarms (false) one successful purchase: the next
     * launchBillingFlow buys its product (PURCHASED, not yet acknowledged), reports it to the
     * PurchasesUpdatedListener and keeps it as owned for the rest of the process.
     */
    public static synchronized void setNextPurchaseSucceedsForTest(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /**
     * Only tests call this. Forgets every purchase made in this process and disarms
     * setNextPurchaseSucceedsForTest, so the app is unpaid again.
     */
    public static synchronized void resetForTest() {
        OWNED.clear();
        nextPurchaseSucceeds = false;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /**
     * Connects and reports OK on the main thread; a connected client just reports OK again.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            synchronized (this) {
                ready = true;
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /**
     * One SkuDetails for each asked product the store has in the asked type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] product = PRODUCTS.get(sku);
            if (product != null && product[0].equals(params.getSkuType())) {
                found.add(new SkuDetails(sku, product[0], product[1]));
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * The purchases of the given type owned in this process.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Purchase> entry : OWNED.entrySet()) {
                String[] product = PRODUCTS.get(entry.getKey());
                if (product != null && product[0].equals(skuType)) {
                    owned.add(entry.getValue());
                }
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Starts the purchase flow: the returned result says whether it started; its outcome goes to
     * the PurchasesUpdatedListener. An owned product answers ITEM_ALREADY_OWNED; otherwise the
     * user cancels, unless a test armed setNextPurchaseSucceedsForTest.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            BillingResult result = disconnected();
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        String sku = params.getSkuDetails().getSku();
        final BillingResult outcome;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (OWNED.containsKey(sku)) {
                BillingResult owned = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                post(() -> purchasesUpdatedListener.onPurchasesUpdated(owned, null));
                return owned;
            }
            if (nextPurchaseSucceeds) {
                nextPurchaseSucceeds = false;
                Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED, false);
                OWNED.put(sku, purchase);
                outcome = result(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(purchase);
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase.");
                purchases = null;
            }
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Marks the owned purchase with this token acknowledged; an unknown token is ITEM_NOT_OWNED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        BillingResult outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Purchase> entry : OWNED.entrySet()) {
                Purchase purchase = entry.getValue();
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    entry.setValue(new Purchase(entry.getKey(), purchase.getPurchaseToken(),
                            purchase.getPurchaseState(), true));
                    outcome = result(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        BillingResult answer = outcome;
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** Delivers an answer on the main thread. */
    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The service is not connected. Call startConnection first.");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * @throws IllegalArgumentException without a Context, a purchases listener or pending
         *                                  purchases enabled
         */
        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. "
                        + "Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }
}
