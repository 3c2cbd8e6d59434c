package com.pellafen.shared;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.List;
import java.util.Objects;

/**
 * One object serves several callback interfaces, and each method casts source and payload to its
 * own types. An instance must therefore be built with the types expected by the method its caller
 * will invoke.
 */
public final class TaskDispatcher implements OnCompleteListener<ReviewInfo>, SkuDetailsResponseListener {
    public final int mode;
    public final Object source;
    public final Object payload;

    public TaskDispatcher(int mode, Object source, Object payload) {
        this.mode = mode;
        this.source = source;
        this.payload = payload;
    }

    /**
     * Nothing is mapped unless the response code is 0 and the list is non-empty. The first
     * SkuDetails whose productId matches is used. With no match, the mapper receives "".
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        PriceMapper priceMapper = (PriceMapper) this.source;
        String productId = (String) this.payload;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            list.toString();
            SkuDetails details = null;
            for (SkuDetails candidate : list) {
                if (Objects.equals(candidate.getSku(), productId)) {
                    details = candidate;
                    break;
                }
            }
            String price;
            if (details == null || (price = details.getPrice()) == null) {
                price = "";
            }
            priceMapper.mapper.invoke(price);
        }
    }

    /**
     * An unsuccessful task does nothing. Otherwise the review flow is launched on the activity.
     */
    @Override
    public void onComplete(Task<ReviewInfo> reviewInfoTask) {
        ReviewManager reviewManager = (ReviewManager) this.source;
        Activity activity = (AdActivity) this.payload;
        if (reviewInfoTask.isSuccessful()) {
            ReviewInfo reviewInfo = reviewInfoTask.getResult();
            reviewManager.launchReviewFlow(activity, reviewInfo);
        }
    }
}
