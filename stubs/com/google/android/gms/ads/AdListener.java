// Stand-in for the Mobile Ads SDK (not served by any registry): told when an ad load ends.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The load failed with this error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
