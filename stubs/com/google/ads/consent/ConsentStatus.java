// Stand-in for the Consent SDK (not served by any registry): the user's ad-consent choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
