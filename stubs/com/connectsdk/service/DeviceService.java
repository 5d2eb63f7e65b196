// Stand-in for the Connect SDK (not served by any registry): a service a device offers.
package com.connectsdk.service;

public class DeviceService {
    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE
    }
}
