/*
 * Static slot overwritten by DeviceSelectFragment's search thread with each described answer.
 */
package core.remote.tv.client.device;

/**
 * The last TV that the search found.
 */
public class DiscoveryCache {
    public static ConnectedDeviceInfo lastDevice;
}
