// Stand-in for Google's UMP ConsentForm (no consent server): a loaded consent form. The stand-in's
// form is accepted as soon as it is shown.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was dismissed normally. */
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener dismissedListener);
}
