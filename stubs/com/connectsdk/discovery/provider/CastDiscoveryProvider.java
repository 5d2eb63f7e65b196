// Stand-in for the Connect SDK (not served by any registry): the Cast discovery provider; it finds
// nothing.
package com.connectsdk.discovery.provider;

import android.content.Context;

public class CastDiscoveryProvider {
    /**
     * Sets up no Cast discovery, unlike the Connect SDK's provider.
     */
    public CastDiscoveryProvider(Context context) {
    }
}
