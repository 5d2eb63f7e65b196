// Stand-in for the Mobile Ads SDK (not served by any registry): names the adapter that network
// extras are meant for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
