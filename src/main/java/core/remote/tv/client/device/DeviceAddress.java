/*
 * Static slot read by IrccClient for the TV it wakes; it stays null until DeviceStore.getDevice
 * succeeds.
 */
package core.remote.tv.client.device;

import java.net.InetAddress;

/**
 * The address of the selected TV, set by DeviceStore.getDevice.
 */
public class DeviceAddress {
    public static InetAddress inetAddress;
}
