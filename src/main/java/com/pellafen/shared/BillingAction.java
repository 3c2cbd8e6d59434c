package com.pellafen.shared;

import L0.c_2;
import L0.v_2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.S_2;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;

import java.util.ArrayList;

/**
 * Mode selects the action, and context and sku are cast per mode. Mode 0 needs an EmptyMarker and
 * a product id String. Mode 1 needs an Activity and a product id. Other modes read sku as A4.q_2.
 */
public final class BillingAction extends t4.k_2 implements s4.a_2 {
    public final Object context;
    public final Object sku;
    public final int mode;

    public BillingAction(int mode, Object context, Object sku) {
        super(0);
        this.mode = mode;
        this.context = context;
        this.sku = sku;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                // Queries the in-app product details
                EmptyMarker listener = (EmptyMarker) this.context;
                String productId = (String) this.sku;
                T.d_2 responseListener = new T.d_2(productId, listener);
                L0.b_2 client = BillingHelper.billingClient;
                // Without a client, nothing is queried and the listener is never called.
                if (client != null) {
                    // When the client is not ready, the listener is answered at once with v_2.l
                    // and an empty list, and no query is made.
                    if (!client.b()) {
                        L0.d_2 result = v_2.l;
                        client.t(2, 9, result);
                        responseListener.g(result, zzco.zzl());
                    } else if (TextUtils.isEmpty("inapp")) {
                        zze.zzl("BillingClient", "Please provide a valid product type.");
                        L0.d_2 result = v_2.g;
                        client.t(50, 9, result);
                        responseListener.g(result, zzco.zzl());
                    } else if (L0.b_2.f(new L0.j_2(client, responseListener), 30000L,
                            new B3.i_2(15, client, responseListener), client.r(), client.i()) == null) {
                        L0.d_2 result = client.g();
                        client.t(25, 9, result);
                        responseListener.g(result, zzco.zzl());
                    }
                }
                return j4.n_2.a;
            }
            case 1: {
                // Starts the purchase flow for the product with the given id
                Iterable detailsList = BillingHelper.skuDetailsList;
                Activity activity = (Activity) this.context;
                if (detailsList != null) {
                    L0.d_2 result = null;
                    SkuDetails details = null;
                    // The first entry whose productId matches wins.
                    for (Object candidate : detailsList) {
                        if (t4.j_2.a(((SkuDetails) candidate).b.optString("productId"), (String) this.sku)) {
                            details = (SkuDetails) candidate;
                            break;
                        }
                    }
                    if (details != null) {
                        ArrayList list = new ArrayList<>();
                        list.add(details);
                        boolean empty = list.isEmpty();
                        if (empty) {
                            throw new IllegalArgumentException("Details of the products must be provided.");
                        }
                        if (empty) {
                            new L0.o_2();
                            throw null;
                        }
                        if (list.contains(null)) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                        if (list.size() > 1) {
                            SkuDetails first = (SkuDetails) list.get(0);
                            String type = first.a();
                            int count = list.size();
                            for (int i = 0; i < count; i++) {
                                SkuDetails other = (SkuDetails) list.get(i);
                                if (!type.equals("play_pass_subs") && !other.a().equals("play_pass_subs")
                                        && !type.equals(other.a())) {
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                }
                            }
                            String packageName = first.b.optString("packageName");
                            int count2 = list.size();
                            for (int i = 0; i < count2; i++) {
                                SkuDetails other = (SkuDetails) list.get(i);
                                if (!type.equals("play_pass_subs") && !other.a().equals("play_pass_subs")
                                        && !packageName.equals(other.b.optString("packageName"))) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }
                        c_2 flowParams = new c_2();
                        // Set only when the first item's packageName is non-empty.
                        flowParams.a = !empty && !((SkuDetails) list.get(0)).b.optString("packageName").isEmpty();
                        boolean hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
                        boolean noExternalTransaction = TextUtils.isEmpty(null);
                        if (hasOldPurchase && !noExternalTransaction) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        flowParams.b = new c3.e_2(2);
                        flowParams.d = new ArrayList<>(list);
                        flowParams.c = zzco.zzl();
                        L0.b_2 client = BillingHelper.billingClient;
                        if (client != null) {
                            result = client.c(activity, flowParams);
                        }
                        // The toast also appears when there is no client, because result then
                        // stays null.
                        if (result == null || result.a != 0) {
                            Toast.makeText(activity, 2131820631, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A missing product and a missing details list show the same toast as a
                        // failed launch.
                        Toast.makeText(activity, 2131820631, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, 2131820631, Toast.LENGTH_LONG).show();
                }
                return j4.n_2.a;
            }
            default: {
                // Other modes return a new i0.u_2 built from sku and a handler tied to this
                // action.
                S_2 mHandler = new S_2(this, 2);
                A4.q_2 mActivity = (A4.q_2) this.sku;
                return new i0.u_2(mActivity, mHandler);
            }
        }
    }

}
