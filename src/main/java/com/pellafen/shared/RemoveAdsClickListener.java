/*
 * Dialog button listener that calls removeAds on the activity when offerRemovalOfAds's OK button
 * is pressed, whichever button id arrives.
 */
package com.pellafen.shared;

import android.content.DialogInterface;

public final class RemoveAdsClickListener implements DialogInterface.OnClickListener {
    public final BaseAdActivity activity;

    public RemoveAdsClickListener(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.removeAds();
    }
}
