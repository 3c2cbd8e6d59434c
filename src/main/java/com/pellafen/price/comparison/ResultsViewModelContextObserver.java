/*
 * Feeds LiveData changes into ResultsViewModel together with a Context, with id picking both the
 * handler and the type obj is cast to.
 */
package com.pellafen.price.comparison;

import android.content.Context;

import androidx.lifecycle.Observer;

public final class ResultsViewModelContextObserver implements Observer<Object> {
    public final Context context;
    public final ResultsViewModel model;
    public final int id;

    public ResultsViewModelContextObserver(ResultsViewModel model, Context context, int id) {
        this.id = id;
        this.model = model;
        this.context = context;
    }

    public void onChanged(Object obj) {
        int i = this.id;
        // Id 0 expects a String and id 1 a Boolean. Every other id is read as the Walmart Boolean
        // flag, so a value of the wrong type throws ClassCastException.
        if (i == 0) {
            ResultsViewModel.onAmazonTextChanged(this.model, this.context, (String) obj);
        } else if (i == 1) {
            ResultsViewModel.onAmazonFlagChanged(this.model, this.context, (Boolean) obj);
        } else {
            ResultsViewModel.onWalmartFlagChanged(this.model, this.context, (Boolean) obj);
        }
    }
}
