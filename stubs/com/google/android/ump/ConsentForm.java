// Stand-in for the User Messaging Platform's ConsentForm (com.google.android.ump).
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
