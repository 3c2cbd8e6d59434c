package com.pellafen.shared;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * Ignores the dismissal of the consent form.
 */
public final class NoOpListener implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public void onConsentFormDismissed(FormError formError) {
    }
}
