package com.pellafen.price.comparison;

import M0.o_2;
import M0.p_2;
import M0.s_2;

import androidx.lifecycle.G_2;

/**
 * One object acts as response listener, error listener and observer. In a, ids 1 and 3 are Walmart
 * and Amazon responses; in b, 2 and 4 are their errors. Any other id falls through to eBay in
 * both, so obj must match that type.
 */
public final class ResultsViewModelObserver implements G_2, p_2, o_2 {
    public final ResultsViewModel model;
    public final int id;

    public ResultsViewModelObserver(ResultsViewModel model, int id) {
        this.id = id;
        this.model = model;
    }

    public void a(Object obj) {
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

    public void b(s_2 error) {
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
    public void c(Object obj) {
        ResultsViewModel.onWalmartTextChanged(this.model, (String) obj);
    }
}
