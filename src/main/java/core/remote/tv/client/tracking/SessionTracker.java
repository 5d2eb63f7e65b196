/*
 * Creating a tracker tops up SessionHolder's static ad slots. Only empty slots get a new
 * interstitial, so ads that are already loaded are kept across repeated constructions.
 */
package core.remote.tv.client.tracking;

import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import renlevia.smart.sony.remote.activities.SessionHolder;
import renlevia.smart.sony.remote.activities._LogoScreen;

/**
 * Fills SessionHolder's three interstitial ads where they are empty and asks each to load,
 * non-personalised where that is the user's consent choice.
 */
public class SessionTracker {
    public SessionTracker() {
        if (SessionHolder.primaryInterstitial == null) {
            SessionHolder.primaryInterstitial = load();
        }
        if (SessionHolder.secondaryInterstitial == null) {
            SessionHolder.secondaryInterstitial = load();
        }
        if (SessionHolder.tertiaryInterstitial == null) {
            SessionHolder.tertiaryInterstitial = load();
        }
    }

    private static InterstitialAd load() {
        InterstitialAd interstitial = new InterstitialAd();
        // The status is read at load time from _LogoScreen, where Consent_activity writes the
        // user's choice. Any other status, including none set, gets a plain request.
        if (_LogoScreen.consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" is the AdMob network extra for a non-personalised
            // request.
            extras.putString("npa", "1");
            interstitial.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        } else {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
        return interstitial;
    }
}
