package com.pellafen.price.comparison;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import androidx.lifecycle.Observer;

/**
 * One object acts as response listener, error listener and observer. In onResponse, ids 1 and 3
 * are Walmart and Amazon responses; in onErrorResponse, 2 and 4 are their errors. Any other id
 * falls through to eBay in both, so obj must match that type.
 */
public final class ResultsViewModelObserver<T> implements Observer<T>, Response.Listener<T>, Response.ErrorListener {
    public final ResultsViewModel model;
    public final int id;

    public ResultsViewModelObserver(ResultsViewModel model, int id) {
        this.id = id;
        this.model = model;
    }

    public void onResponse(T obj) {
        switch (this.id) {
            case 1:
                ResultsViewModel.onWalmartResponse(this.model, (WalmartProductLookupResponse) obj);
                return;
            case 3:
                ResultsViewModel.onAmazonResponse(this.model, (AmazonProductLookupRequest.AmazonProductLookupResponse) obj);
                return;
            default:
                ResultsViewModel.onEbayResponse(this.model, (EbayProductLookupResponse) obj);
                return;
        }
    }

    public void onErrorResponse(VolleyError error) {
        switch (this.id) {
            case 2:
                ResultsViewModel.onWalmartError(this.model, error);
                return;
            case 4:
                ResultsViewModel.onAmazonError(this.model, error);
                return;
            default:
                ResultsViewModel.onEbayError(this.model, error);
                return;
        }
    }

    /**
     * id is ignored here; every instance reports Walmart text.
     */
    public void onChanged(T obj) {
        ResultsViewModel.onWalmartTextChanged(this.model, (String) obj);
    }
}
