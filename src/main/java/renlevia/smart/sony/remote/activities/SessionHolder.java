package renlevia.smart.sony.remote.activities;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The three interstitial ads; on Back the first ready one is shown.
 */
public class SessionHolder {
    public static InterstitialAd primarySession;
    public static InterstitialAd secondarySession;
    public static InterstitialAd tertiarySession;
}
