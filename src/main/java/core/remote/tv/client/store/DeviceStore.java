/*
 * Persists the chosen TV as two string preferences, the name and the numeric host address, and
 * rebuilds it on read. getDevice also sets DeviceAddress.inetAddress, so it must run before code
 * that sends to that address.
 */
package core.remote.tv.client.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import core.remote.tv.client.device.ConnectedDeviceInfo;
import core.remote.tv.client.device.DeviceAddress;

/**
 * Keeps the selected TV (name and address) in the default preferences.
 */
public class DeviceStore {
    private static final String KEY_NAME = "device_name";
    private static final String KEY_ADDRESS = "device_address";

    /** Whether the remote session's service keeps running while the remote is in the background. */
    public static boolean keepServiceAlive = true;

    /** The selected TV, or null; also points DeviceAddress at it. */
    public static ConnectedDeviceInfo getDevice(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(KEY_NAME, null);
        String address = prefs.getString(KEY_ADDRESS, null);
        // Both entries must be present; one alone counts as no device.
        if (name == null || address == null) {
            return null;
        }
        try {
            // A literal address: no lookup is made.
            DeviceAddress.inetAddress = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            // On failure DeviceAddress keeps whatever it held before.
            return null;
        }
        return new ConnectedDeviceInfo(name, DeviceAddress.inetAddress);
    }

    /** Stores the TV; null clears it. */
    public static void setDevice(Context context, ConnectedDeviceInfo device) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (device == null) {
            editor.remove(KEY_NAME).remove(KEY_ADDRESS);
        } else {
            editor.putString(KEY_NAME, device.getName())
                    .putString(KEY_ADDRESS, device.getAddress().getHostAddress());
        }
        // commit writes synchronously, so the value is saved by the time setDevice returns.
        editor.commit();
    }
}
