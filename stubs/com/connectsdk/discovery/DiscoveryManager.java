// Stand-in for the Connect SDK (not served by any registry): holds the compatible devices found. The
// stand-in searches no network: a test's own call puts a device in getCompatibleDevices().
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    private static DiscoveryManager instance;

    private final Map<String, ConnectableDevice> compatibleDevices = new LinkedHashMap<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private boolean started;

    public enum PairingLevel {
        OFF, ON
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public void start() {
        // Only sets a flag and searches nothing, unlike the Connect SDK, which starts its
        // discovery providers.
        started = true;
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return compatibleDevices;
    }
}
