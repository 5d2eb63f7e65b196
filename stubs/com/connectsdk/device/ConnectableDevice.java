// Stand-in for the Connect SDK (not served by any registry): a media device on the network. It finds
// none by itself: a test's own call puts one in DiscoveryManager's compatible devices.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConnectableDevice {
    private final String ipAddress;
    private final String friendlyName;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean connected;

    public ConnectableDevice(String ipAddress, String friendlyName) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignores the pairing type, unlike the Connect SDK, which hands it to the device's services.
     */
    public void setPairingType(DeviceService.PairingType pairingType) {
    }

    /** Connects; each listener is then told on the main thread that the device is ready. */
    public void connect() {
        // Always reports ready, unlike the Connect SDK, whose connect can end in onPairingRequired
        // or onConnectionFailed.
        connected = true;
        tell(true);
    }

    public void disconnect() {
        connected = false;
        tell(false);
    }

    private void tell(final boolean ready) {
        final ConnectableDevice device = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                    if (ready) {
                        listener.onDeviceReady(device);
                    } else {
                        listener.onDeviceDisconnected(device);
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** The media player, the only capability the stand-in has. */
    public <T> T getCapability(Class<T> capability) {
        return capability == MediaPlayer.class ? capability.cast(mediaPlayer) : null;
    }

    public boolean hasAnyCapability(String... capabilities) {
        return !Collections.disjoint(Arrays.asList(capabilities), Arrays.asList(MediaControl.Capabilities));
    }

    @Override
    public String toString() {
        return friendlyName + " (" + ipAddress + ")";
    }
}
