// Stand-in for the Connect SDK (not served by any registry): keeps the device the user picked.
package com.connectsdk.device;

import android.app.Activity;

public class DevicePicker {
    private ConnectableDevice pickedDevice;

    public DevicePicker(Activity activity) {
    }

    public void pickDevice(ConnectableDevice device) {
        pickedDevice = device;
    }
}
