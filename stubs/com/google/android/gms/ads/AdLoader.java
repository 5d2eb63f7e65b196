// Stand-in for the Mobile Ads SDK (not served by any registry). No ad arrives from a network: a load
// ends in the AdListener's onAdFailedToLoad(ERROR_CODE_NO_FILL) unless a test's own call handed an ad over first.
// It prints each load and how it ended.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayDeque;

public class AdLoader {
    private static final ArrayDeque<UnifiedNativeAd> handedOver = new ArrayDeque<>();

    private final Builder builder;
    private boolean loading;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** A test's own call: the next load delivers this ad. */
    public static void handOver(UnifiedNativeAd ad) {
        handedOver.add(ad);
    }

    /** Loads an ad for the request; the result reaches the listeners on the main thread. */
    public void loadAd(AdRequest request) {
        loading = true;
        // Takes the oldest handed-over ad, or null, which ends in ERROR_CODE_NO_FILL; the Mobile
        // Ads SDK requests an ad from its servers instead.
        final UnifiedNativeAd ad = handedOver.poll();
        System.out.println("[stand-in ads] native load " + builder.adUnitId + ", " + request + " -> "
                + (ad == null ? "no ad" : "the ad handed over: \"" + ad.getHeadline() + "\""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (ad != null && builder.adLoadedListener != null) {
                    builder.adLoadedListener.onUnifiedNativeAdLoaded(ad);
                } else if (ad == null && builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether a load is under way. */
    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        final String adUnitId;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        AdListener adListener;
        NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            adLoadedListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // Options are kept here but never applied to a load, unlike in the Mobile Ads SDK.
            this.options = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
