// Stand-in for the Mobile Ads SDK (not served by any registry): a full-screen ad. A load never
// makes it ready; only a test's own call to markLoaded() does. It prints each load.
package com.google.android.gms.ads;

/**
 * Built without a Context or an ad unit ID, whereas the SDK's loadAd throws unless setAdUnitId
 * came first.
 */
public class InterstitialAd {
    private boolean loaded;
    private boolean shown;
    private AdRequest request;

    /** Loads an ad: none arrives from the stand-in. */
    public void loadAd(AdRequest request) {
        this.request = request;
        System.out.println("[stand-in ads] interstitial load, " + request + " -> no ad");
    }

    /** A test's own call: an ad arrived. */
    public void markLoaded() {
        loaded = true;
    }

    /** Whether an ad is ready to show. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ready ad. */
    public void show() {
        if (loaded) {
            shown = true;
            loaded = false;
        }
    }

    /** The request of the last load, for a test. */
    public AdRequest request() {
        return request;
    }

    public boolean wasShown() {
        return shown;
    }
}
