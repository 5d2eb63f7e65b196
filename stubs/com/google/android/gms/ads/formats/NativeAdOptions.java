// Stand-in for the Mobile Ads SDK (not served by any registry): options of a native ad load.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    /**
     * These are public fields here, while the SDK reads them through getters such as
     * getVideoOptions().
     */
    public final VideoOptions videoOptions;
    public final boolean requestMultipleImages;

    NativeAdOptions(VideoOptions videoOptions, boolean requestMultipleImages) {
        this.videoOptions = videoOptions;
        this.requestMultipleImages = requestMultipleImages;
    }

    public static class Builder {
        private VideoOptions videoOptions;
        private boolean requestMultipleImages;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(videoOptions, requestMultipleImages);
        }
    }
}
