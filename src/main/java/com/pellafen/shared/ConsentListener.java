package com.pellafen.shared;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * One object handles three consent callbacks. An updated status may lead to the form, while a
 * failed update goes straight to the banner.
 */
public final class ConsentListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener, UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    public final AdActivity activity;

    public ConsentListener(AdActivity activity) {
        this.activity = activity;
    }

    /**
     * The call back for that the consent info is updated
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        AdActivity.maybeShowConsentForm(activity);
    }

    /**
     * The callback for if the consent info update fails
     */
    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
        activity.showBannerAdIfAvailable();
    }

    /**
     * Handle successful load of a consent modal form
     */
    @Override
    public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
        AdActivity.presentConsentForm(activity, consentForm);
    }
}
