// Stand-in for the Mobile Ads SDK (not served by any registry): an ad request and its extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * This map is a public field here, while the SDK's AdRequest keeps extras private behind
     * getNetworkExtrasBundle(adapter).
     */
    public final Map<Class<?>, Bundle> networkExtras;

    AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** Whether the ads asked for are personalised: not where an adapter's extras say npa=1. */
    @Override
    public String toString() {
        for (Bundle extras : networkExtras.values()) {
            if ("1".equals(extras.getString("npa"))) {
                return "non-personalised";
            }
        }
        return "personalised";
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        /** Adds the extras for one mediation adapter. */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
