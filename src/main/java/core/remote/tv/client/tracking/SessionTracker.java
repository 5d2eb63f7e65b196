package core.remote.tv.client.tracking;

import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import renlevia.smart.sony.remote.activities.SessionHolder;
import renlevia.smart.sony.remote.activities._LogoScreen;

/**
 * Fills SessionHolder's three interstitial sessions where they are empty and asks each to load,
 * non-personalised where that is the user's consent choice.
 */
public class SessionTracker {
    public SessionTracker() {
        if (SessionHolder.primarySession == null) {
            SessionHolder.primarySession = load();
        }
        if (SessionHolder.secondarySession == null) {
            SessionHolder.secondarySession = load();
        }
        if (SessionHolder.tertiarySession == null) {
            SessionHolder.tertiarySession = load();
        }
    }

    private static InterstitialAd load() {
        InterstitialAd session = new InterstitialAd();
        if (_LogoScreen.consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            session.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        } else {
            session.loadAd(new AdRequest.Builder().build());
        }
        return session;
    }
}
