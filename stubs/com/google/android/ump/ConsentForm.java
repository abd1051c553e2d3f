// Stand-in for Google UMP (the consent SDK): holds the callback of a consent form's close.
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
