// Stand-in for the Consent SDK (not served by any registry): keeps the consent status in the app's
// preferences and prints it. It asks no server: the user is taken to be outside the EEA unless a test's own call
// to setInEea says otherwise.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static boolean inEea;

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /** A test's own call. */
    public static void setInEea(boolean value) {
        inEea = value;
    }

    /** Whether the user is in the EEA or the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        // Returns only the static flag, false until setInEea; in the Consent SDK the answer comes
        // from a consent info update.
        return inEea;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
        System.out.println("[stand-in consent] keeps status " + status);
    }
}
