package com.pellafen.shared;

import androidx.annotation.NonNull;

import l3.c_2;

/**
 * One object handles three consent callbacks. An updated status may lead to the form, while a
 * failed update goes straight to the banner.
 */
public final class ConsentListener implements l3.l_2, l3.d_2, l3.e_2 {

    public final BaseAdActivity2 activity;

    public ConsentListener(BaseAdActivity2 activity) {
        this.activity = activity;
    }

    /**
     * The call back for that the consent info is updated
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        BaseAdActivity2.maybeShowConsentForm(activity);
    }

    /**
     * The callback for if the consent info update fails
     */
    @Override
    public void onConsentInfoUpdateFailure(@NonNull l3.j_2 formError) {
        activity.showBannerAdIfAvailable();
    }

    /**
     * Handle successful load of a consent modal form
     */
    @Override
    public void onConsentFormLoadSuccess(@NonNull c_2 consentForm) {
        BaseAdActivity2.presentConsentForm(activity, consentForm);
    }
}
