package core.remote.tv.client.tracking;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import renlevia.smart.sony.remote.activities.SessionHolder;

/**
 * Fills SessionHolder's three interstitial sessions where they are empty and asks each to load.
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
        session.a(new AdRequest.Builder().a());
        return session;
    }
}
