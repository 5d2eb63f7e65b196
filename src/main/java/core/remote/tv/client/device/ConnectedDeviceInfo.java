/*
 * Holds a TV's display name and network address, as built by discovery and by DeviceStore.
 */
package core.remote.tv.client.device;

import java.net.InetAddress;

/**
 * A TV found on the network: its name and address.
 */
public class ConnectedDeviceInfo {
    private final String name;
    private final InetAddress address;

    public ConnectedDeviceInfo(String name, InetAddress address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    /**
     * The list adapter in DeviceSelectFragment draws each item with toString, so only the name
     * appears there.
     */
    @Override
    public String toString() {
        return name;
    }
}
