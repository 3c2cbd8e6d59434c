// Stand-in for Google's UMP UserMessagingPlatform: no consent server. One ConsentInformation per
// process; a consent form loads only when the last update said one is available, and showing it
// records consent as obtained at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** FormError code: the operation is not valid in the present state. */
    private static final int ERROR_INVALID_OPERATION = 3;

    static final ProcessConsentInformation CONSENT_INFORMATION = new ProcessConsentInformation();

    private UserMessagingPlatform() {
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /**
     * Answers on the main thread: a form when the last update found one available, otherwise a
     * failure.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        final boolean available = CONSENT_INFORMATION.isConsentFormAvailable();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available) {
                successListener.onConsentFormLoadSuccess(new AcceptedConsentForm());
            } else {
                failureListener.onConsentFormLoadFailure(new FormError(ERROR_INVALID_OPERATION,
                        "No available form can be built."));
            }
        });
    }

    static final class ProcessConsentInformation implements ConsentInformation {
        private int answerStatus = ConsentStatus.NOT_REQUIRED;
        private boolean answerFormAvailable;
        private int consentStatus = ConsentStatus.UNKNOWN;
        private boolean formAvailable;

        @Override
        public synchronized int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public synchronized boolean isConsentFormAvailable() {
            return formAvailable;
        }

        /**
         * Consent once obtained stays obtained; otherwise the status becomes the answer.
         */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener successListener,
                OnConsentInfoUpdateFailureListener failureListener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (this) {
                    if (consentStatus != ConsentStatus.OBTAINED) {
                        consentStatus = answerStatus;
                    }
                    formAvailable = answerFormAvailable;
                }
                successListener.onConsentInfoUpdateSuccess();
            });
        }

        synchronized void setAnswer(int status, boolean formAvailable) {
            answerStatus = status;
            answerFormAvailable = formAvailable;
            consentStatus = ConsentStatus.UNKNOWN;
            this.formAvailable = false;
        }

        synchronized void recordConsent() {
            consentStatus = ConsentStatus.OBTAINED;
        }
    }

    private static final class AcceptedConsentForm implements ConsentForm {
        /**
         * The user accepts at once: consent is obtained and the form is dismissed without error,
         * on the main thread.
         */
        @Override
        public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                CONSENT_INFORMATION.recordConsent();
                if (dismissedListener != null) {
                    dismissedListener.onConsentFormDismissed(null);
                }
            });
        }
    }
}
