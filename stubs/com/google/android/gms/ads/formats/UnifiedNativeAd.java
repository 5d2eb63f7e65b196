// Stand-in for the Mobile Ads SDK (not served by any registry): a native ad's texts, made only by a
// test's own call.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final VideoController videoController = new VideoController();

    /**
     * Public constructor here, whereas the SDK's UnifiedNativeAd is abstract and comes only from
     * its ad loader.
     */
    public UnifiedNativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    /** The body text, or null. */
    public String getBody() {
        return body;
    }

    /** The call to action, or null. */
    public String getCallToAction() {
        return callToAction;
    }

    /** The headline. */
    public String getHeadline() {
        return headline;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
