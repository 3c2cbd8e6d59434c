// Stand-in for Google's UMP ConsentInformation: no consent server. An update reports "consent not
// required" and no form, unless a test has set another answer with setStatusForTest.
package com.google.android.ump;

import android.app.Activity;

/**
 * The user's consent status, shared by the whole process.
 */
public interface ConsentInformation {

    /** Values of getConsentStatus(). */
    interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** UNKNOWN until the first update has succeeded. */
    int getConsentStatus();

    boolean isConsentFormAvailable();

    /**
     * Asks for the current consent requirements; the success listener is called on the main
     * thread once the status and form availability are updated.
     */
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener);

    /**
     * Only tests call this. Sets what every later update reports (a consent status of
     * ConsentStatus, and whether a consent form is available) and forgets the status known so
     * far, which becomes UNKNOWN until the next update. Without this call an update reports
     * NOT_REQUIRED and no form.
     */
    static void setStatusForTest(int consentStatus, boolean formAvailable) {
        UserMessagingPlatform.CONSENT_INFORMATION.setAnswer(consentStatus, formAvailable);
    }
}
