// Stand-in for Google UMP (the consent SDK): no consent form is required here, so none is shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Hands out one shared ConsentInformation and answers every form request at once, never showing a
 * form, unlike UMP.
 */
public class UserMessagingPlatform {
    /** UMP's FormError.ErrorCode.INVALID_OPERATION. */
    private static final int INVALID_OPERATION = 3;
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(INVALID_OPERATION, "No privacy options form is available."));
    }
}
