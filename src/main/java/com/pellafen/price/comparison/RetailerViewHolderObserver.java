/*
 * Pushes LiveData values for one retailer row into RetailerViewAdapter. Each instance handles one
 * field, and its id names both the retailer and the field. The adapter and holder are captured at
 * construction, and the same holder is passed to every handler call. Error fields carry a Boolean
 * and all other fields a String. onChanged casts obj to match, so observing a LiveData of the
 * wrong type fails with ClassCastException.
 */
package com.pellafen.price.comparison;

import androidx.lifecycle.Observer;

public final class RetailerViewHolderObserver implements Observer<Object> {
    public final RetailerViewAdapter adapter;
    public final RetailerViewAdapter.ViewHolder holder;
    public final int id;

    public RetailerViewHolderObserver(RetailerViewAdapter adapter, RetailerViewAdapter.ViewHolder holder, int id) {
        this.id = id;
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onChanged(Object obj) {
        // Ids are not grouped by retailer. eBay uses 0, 2, 6, 13 and the default; Walmart uses 3,
        // 4, 5, 7 and 8; Amazon uses 1, 9, 10, 11 and 12.
        switch (this.id) {
            case 0:
                RetailerViewAdapter.onEbayErrorChanged(this.adapter, this.holder, (Boolean) obj);
                return;
            case 1:
                RetailerViewAdapter.onAmazonPriceChanged(this.adapter, this.holder, (String) obj);
                return;
            case 2:
                RetailerViewAdapter.onEbayImageChanged(this.adapter, this.holder, (String) obj);
                return;
            case 3:
                RetailerViewAdapter.onWalmartProductUrlChanged(this.adapter, this.holder, (String) obj);
                return;
            // Case 4 is the Walmart description; Amazon
            // and eBay descriptions use case 10 and the default.
            case 4:
                RetailerViewAdapter.onWalmartDescriptionChanged(this.adapter, this.holder, (String) obj);
                return;
            case 5:
                RetailerViewAdapter.onWalmartErrorChanged(this.adapter, this.holder, (Boolean) obj);
                return;
            case 6:
                RetailerViewAdapter.onEbayPriceChanged(this.adapter, this.holder, (String) obj);
                return;
            case 7:
                RetailerViewAdapter.onWalmartPriceChanged(this.adapter, this.holder, (String) obj);
                return;
            case 8:
                RetailerViewAdapter.onWalmartImageChanged(this.adapter, this.holder, (String) obj);
                return;
            case 9:
                RetailerViewAdapter.onAmazonProductUrlChanged(this.adapter, this.holder, (String) obj);
                return;
            case 10:
                RetailerViewAdapter.onAmazonDescriptionChanged(this.adapter, this.holder, (String) obj);
                return;
            case 11:
                RetailerViewAdapter.onAmazonErrorChanged(this.adapter, this.holder, (Boolean) obj);
                return;
            case 12:
                RetailerViewAdapter.onAmazonImageChanged(this.adapter, this.holder, (String) obj);
                return;
            case 13:
                RetailerViewAdapter.onEbayProductUrlChanged(this.adapter, this.holder, (String) obj);
                return;
            // Every id outside 0 to 13, such as 14 or -1, is treated as the eBay description.
            default:
                RetailerViewAdapter.onEbayDescriptionChanged(this.adapter, this.holder, (String) obj);
                return;
        }
    }
}
