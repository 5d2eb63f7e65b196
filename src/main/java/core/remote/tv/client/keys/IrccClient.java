/*
 * Builds a Wake-on-LAN magic packet from a MAC string and sends it as one UDP datagram to the
 * address in DeviceAddress, which must be set first.
 */
package core.remote.tv.client.keys;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import core.remote.tv.client.device.DeviceAddress;

/**
 * Wakes the selected TV with a Wake-on-LAN magic packet.
 */
public class IrccClient {
    static final int WOL_PORT = 9;

    /** Sends 6 x 0xFF and then the MAC 16 times, over UDP to the selected TV's address, port 9. */
    public static void sendWakeOnLan(String mac) throws IOException {
        // Colon or dash separators are both accepted, e.g. "AA:BB:CC:DD:EE:FF" or
        // "AA-BB-CC-DD-EE-FF"; a part that is not hex throws NumberFormatException.
        String[] parts = mac.split("[:-]");
        if (parts.length != 6) {
            throw new IOException("Not a MAC address: " + mac);
        }
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        // Six sync bytes plus 16 copies of the 6-byte MAC make 102 bytes, and the loop below
        // writes the copies at offsets 6, 12 and so on up to 96.
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        for (int i = 6; i < packet.length; i += 6) {
            System.arraycopy(macBytes, 0, packet, i, 6);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(packet, packet.length, DeviceAddress.inetAddress, WOL_PORT));
        }
    }
}
