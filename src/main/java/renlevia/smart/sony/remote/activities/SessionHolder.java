/*
 * Static slots shared across screens and filled by SessionTracker where null; nothing here creates
 * or shows ads.
 */
package renlevia.smart.sony.remote.activities;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The three interstitial ads; on Back the first ready one is shown.
 */
public class SessionHolder {
    public static InterstitialAd primaryInterstitial;
    public static InterstitialAd secondaryInterstitial;
    public static InterstitialAd tertiaryInterstitial;
}
