/*
 * Finds TVs on the local network with an SSDP M-SEARCH and lists them by friendly name. onStart
 * reports to the host activity, checks Wi-Fi, then runs search on a worker thread. Each answer's
 * LOCATION URL is fetched to read the name, and found devices are posted to the main thread for
 * the list adapter. onStop interrupts the worker, and a tap hands the chosen device back through
 * the host's Listener, which the host activity must implement.
 */
package core.remote.tv.client.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.remote.tv.client.device.ConnectedDeviceInfo;
import core.remote.tv.client.device.DiscoveryCache;

/**
 * Lists the TVs that answer an SSDP search and reports the one the user taps.
 */
public class DeviceSelectFragment extends Fragment {
    /** The default-preferences entry naming where the search goes. */
    public static final String PREF_SEARCH_ADDRESS = "ssdp_search_address";
    /**
     * This is the default target of the search when the preference is unset, and it is always
     * written into the request's HOST header.
     */
    static final String SSDP_GROUP = "239.255.255.250";
    static final int SSDP_PORT = 1900;
    static final String SERVICE = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    static final int SEARCH_MILLIS = 3000;
    /**
     * The pattern is case-insensitive and multiline, so a LOCATION header matches on any line of
     * the answer, and the URL ends at the first whitespace.
     */
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static final Pattern FRIENDLY_NAME = Pattern.compile("<friendlyName>([^<]*)</friendlyName>");

    public interface Listener {
        void onSelectDevice();

        void onNoWifi();

        void onNoDevices();

        void onDeviceSelected(ConnectedDeviceInfo device);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<ConnectedDeviceInfo> adapter;
    private Thread search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener().onDeviceSelected(adapter.getItem(position));
            }
        });
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        listener().onSelectDevice();
        WifiManager wifi = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            listener().onNoWifi();
            return;
        }
        // The list is emptied before every new search, so returning to the fragment starts from
        // nothing.
        adapter.clear();
        // The preference can send the datagram to any host name or address; the port stays 1900.
        final String address = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString(PREF_SEARCH_ADDRESS, SSDP_GROUP);
        search = new Thread(new Runnable() {
            @Override
            public void run() {
                search(address);
            }
        });
        search.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Interrupting only flags the worker, which stops at its next loop check; a receive
        // already waiting still runs until its timeout.
        if (search != null) {
            search.interrupt();
            search = null;
        }
    }

    private Listener listener() {
        return (Listener) getActivity();
    }

    private void search(String address) {
        // found stays false unless at least one answer yields a named device, and that decides
        // whether onNoDevices is reported.
        boolean found = false;
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_GROUP + ":" + SSDP_PORT + "\r\n"
                + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + SERVICE + "\r\n\r\n";
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(address), SSDP_PORT));
            // One deadline covers the whole search, and each receive waits only the time left. For
            // example, after 1200 ms it waits 1800 ms, and time spent in describe counts too.
            long end = System.currentTimeMillis() + SEARCH_MILLIS;
            byte[] buffer = new byte[2048];
            while (!Thread.currentThread().isInterrupted()) {
                long left = end - System.currentTimeMillis();
                // Breaking at zero also keeps setSoTimeout from getting 0, which would mean
                // waiting forever.
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Matcher location = LOCATION.matcher(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
                if (location.find()) {
                    // The device's address is the UDP sender's, not the host in the LOCATION URL.
                    ConnectedDeviceInfo device = describe(location.group(1), answer.getAddress());
                    if (device != null) {
                        found = true;
                        // Each answer adds an entry, so a TV that answers twice is listed twice.
                        show(device);
                    }
                }
            }
        } catch (IOException e) {
            // A failed send or receive ends the search and falls through to the not-found check
            // below.
            e.printStackTrace();
        }
        // An interrupted search stays silent because the fragment has stopped, and isAdded covers
        // a fragment detached before the post runs.
        if (!found && !Thread.currentThread().isInterrupted()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        listener().onNoDevices();
                    }
                }
            });
        }
    }

    /** Reads the friendlyName of the device description at the location. */
    private static ConnectedDeviceInfo describe(String location, InetAddress address) {
        // The whole description is read on the search thread, so a slow TV delays the later
        // answers. Any I/O failure or missing friendlyName gives null, and that answer is skipped.
        try (InputStream in = new URL(location).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            Matcher name = FRIENDLY_NAME.matcher(out.toString("UTF-8"));
            // Only the first friendlyName is used, and its text is taken as it stands, with XML
            // entities not decoded.
            return name.find() ? new ConnectedDeviceInfo(name.group(1), address) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void show(final ConnectedDeviceInfo device) {
        // The cache is written on the worker thread, while the adapter is changed only on the main
        // thread through the handler.
        DiscoveryCache.lastDevice = device;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.add(device);
            }
        });
    }
}
