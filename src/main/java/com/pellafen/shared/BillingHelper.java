package com.pellafen.shared;

import android.app.Activity;

import androidx.recyclerview.widget.L0_2;

import java.util.ArrayList;

/**
 * Static state is shared across the whole process. One billing client, the cached details and the
 * app instance serve every activity.
 */
public final class BillingHelper {
    public static final BillingHelper INSTANCE = new BillingHelper();
    public static L0.b_2 billingClient;
    public static BaseAdActivity2 appInstance;
    public static ArrayList skuDetailsList;

    public static void purchaseDisableAds(Activity activity) {
        String string = activity.getString(R.string.disable_ads_sku_id);
        t4.j_2.e(string, "activity.getString(R.string.disable_ads_sku_id)");
        // Once billing is ready, mode 0 queries details for the disable-ads product.
        ensureBillingReady(activity, new BillingAction(0, new c2.g_2(29), string));
    }

    // Creates and connects the billing client if needed, then runs the action once billing is ready
    public static void ensureBillingReady(Activity activity, s4.a_2 onReady) {
        // Built only once; later calls reuse this client even from a different activity.
        if (billingClient == null) {
            L0.a_2 builder = new L0.a_2(activity);
            builder.b = new c2.g_2(3);
            builder.c = new T.d_2(activity, 6);
            if (builder.c == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (builder.b == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            ((c2.g_2) builder.b).getClass();
            billingClient = builder.c != null ? builder.a() ? new L0.r_2((c2.g_2) builder.b, activity, (T.d_2) builder.c) : new L0.b_2((c2.g_2) builder.b, activity, (T.d_2) builder.c) : builder.a() ? new L0.r_2((c2.g_2) builder.b, activity) : new L0.b_2((c2.g_2) builder.b, activity);
        }
        L0.b_2 client = billingClient;
        t4.j_2.c(client);
        // Not connected yet: onReady goes to the connection callback instead of running here. The
        // return keeps it from also running below.
        if (!client.b()) {
            L0.b_2 pendingClient = billingClient;
            t4.j_2.c(pendingClient);
            pendingClient.e(new L0_2(activity, onReady));
            return;
        }
        PurchaseStateListener purchaseStateListener = appInstance;
        // With no app instance, only onReady runs.
        if (purchaseStateListener != null) {
            purchaseStateListener.setBillingAvailable(true);
        }
        onReady.invoke();
    }
}
