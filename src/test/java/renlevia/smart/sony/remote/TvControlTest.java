/*
 * Drives RemoteActivity under Robolectric against a StandInTv that is started before and closed
 * after every test, and judges results by app state and by the lines the TV printed. The helpers
 * chain into pairing: pick taps the first listed TV, nextPinDialog waits for a fresh dialog and
 * typePin fills and confirms it. pairedRemote feeds that dialog the PIN that lastPrinted reads
 * back, then waits for the saved cookie.
 */
package renlevia.smart.sony.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static renlevia.smart.sony.remote.AppRun.waitFor;
import static renlevia.smart.sony.remote.AppRun.waitForTv;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import core.remote.tv.client.device.DeviceAddress;
import core.remote.tv.client.keys.IrccClient;
import core.remote.tv.client.store.DeviceStore;
import renlevia.smart.sony.remote.activities.RemoteActivity;
import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class TvControlTest {
    private StandInTv tv;

    @Before
    public void startTv() throws Exception {
        tv = AppRun.startTv("127.0.0.2", "Bedroom TV");
    }

    @After
    public void stopTv() {
        // Runs after each test, failing ones too, so no TV outlives its test.
        tv.close();
    }

    static ListView tvList(RemoteActivity remote) {
        // Relies on the fragment in R.id.content having a ListView as its root view; otherwise the
        // cast throws.
        return (ListView) remote.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    /** Picks the first TV in the list. */
    static void pick(RemoteActivity remote) throws InterruptedException {
        waitFor("the TV list", () -> tvList(remote).getCount() > 0);
        // With no view and id 0, this still runs the list's item-click listener for position 0.
        tvList(remote).performItemClick(null, 0, 0);
    }

    /** Types the PIN into the pairing dialog shown now, and OK. */
    static void typePin(String pin) {
        // Takes the dialog Robolectric saw shown most recently; if it has no PIN field,
        // findViewById gives null and setText throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pairing_pin)).setText(pin);
        dialog.findViewById(R.id.pairing_ok).performClick();
    }

    static String lastPrinted(StandInTv tv, String marker) {
        String value = null;
        for (String line : tv.printed()) {
            if (line.contains(marker)) {
                // Each match overwrites value, so the last matching line wins, and null comes back
                // when none matches; a line ending "shows PIN 1234" with marker "shows PIN "
                // yields "1234".
                value = line.substring(line.indexOf(marker) + marker.length());
            }
        }
        return value;
    }

    /** Waits until the TV refused the PIN given in the previous dialog and a new dialog shows. */
    static Dialog nextPinDialog(Dialog previous) throws InterruptedException {
        // Compares by identity, so the wait ends only when a dialog other than previous is
        // showing, not when the old one shows again.
        waitFor("the PIN dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the TV and pairs with the PIN it printed. */
    static RemoteActivity pairedRemote(StandInTv tv) throws InterruptedException {
        RemoteActivity remote = AppRun.launch().get();
        pick(remote);
        nextPinDialog(ShadowDialog.getLatestDialog());
        typePin(lastPrinted(tv, "shows PIN "));
        // The saved cookie preference marks a finished pairing.
        waitFor("the cookie", () -> remote.getPreference("cookie") != null);
        return remote;
    }

    static void touch(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at (1,1) makes one full press through the touch path, which
            // performClick would bypass.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
    }

    @Test
    public void listShowsTheTvByNameAndATapStoresIt() throws Exception {
        RemoteActivity remote = AppRun.launch().get();
        waitFor("the TV list", () -> tvList(remote).getCount() > 0);
        assertEquals("Bedroom TV", ((TextView) tvList(remote).getAdapter().getView(0, null, tvList(remote))).getText().toString());

        tvList(remote).performItemClick(null, 0, 0);

        assertEquals("Bedroom TV", DeviceStore.getDevice(remote).getName());
        assertEquals("127.0.0.2", DeviceAddress.inetAddress.getHostAddress());
    }

    @Test
    public void wrongPinBringsTheDialogBackAndThePrintedPinPairs() throws Exception {
        RemoteActivity remote = AppRun.launch().get();
        pick(remote);
        Dialog first = nextPinDialog(ShadowDialog.getLatestDialog());

        typePin("nope");
        nextPinDialog(first);
        // Two PIN lines: one for the first dialog and one after the TV refused "nope".
        assertEquals(2, tv.printed().stream().filter(line -> line.contains("shows PIN")).count());

        typePin(lastPrinted(tv, "shows PIN "));
        waitFor("the cookie", () -> remote.getPreference("cookie") != null);
        // The static cookie must match the one saved in the default preferences.
        assertEquals(RemoteActivity.cookie, PreferenceManager.getDefaultSharedPreferences(remote).getString("cookie", null));
        assertTrue(RemoteActivity.cookie.startsWith("auth="));
    }

    @Test
    public void keysReachTheTvWithTheCookie() throws Exception {
        RemoteActivity remote = pairedRemote(tv);

        touch(remote.findViewById(R.id.volume_UP));
        remote.findViewById(R.id.btn_dialpad2).performClick();
        remote.findViewById(R.id.button7).performClick();
        remote.findViewById(R.id.channel_DOWN).performClick();
        remote.findViewById(R.id.powerOff).performClick();
        // Waits for PowerOff so the second press comes after it; that press is expected to send
        // WakeUp.
        waitForTv(tv, "PowerOff");
        remote.findViewById(R.id.powerOff).performClick();

        waitForTv(tv, "IRCC AAAAAQAAAAEAAAASAw== VolumeUp");
        waitForTv(tv, "IRCC AAAAAQAAAAEAAAAGAw== Num7");
        waitForTv(tv, "IRCC AAAAAQAAAAEAAAARAw== ChannelDown");
        waitForTv(tv, "IRCC AAAAAQAAAAEAAAAuAw== WakeUp");
        // One touch must send one command, not one for DOWN and another for UP.
        assertEquals(1, tv.printed().stream().filter(line -> line.contains("VolumeUp")).count());
    }

    @Test
    public void onceTheMacIsFetchedReopeningWakesTheTv() throws Exception {
        RemoteActivity remote = pairedRemote(tv);
        waitFor("the MAC", () -> remote.getPreference("MacAddress") != null);
        String cookie = RemoteActivity.cookie;

        // Reopens with the MAC already saved, which the test expects to end in Wake-on-LAN and a
        // new cookie replacing the old one.
        AppRun.launch();

        waitForTv(tv, "woke: Wake-on-LAN for 02:00:5e:10:00:01");
        waitForTv(tv, "was registered before -> fresh cookie");
        waitFor("a fresh cookie", () -> !cookie.equals(RemoteActivity.cookie));
    }

    @Test
    public void withNoTvAnsweringTheTitleSaysNoDevices() throws Exception {
        // Points the search at an address where no TV answers.
        AppRun.searchAt("127.0.0.9");
        RemoteActivity remote = AppRun.launch().get();

        waitFor("no devices", () -> remote.getString(R.string.action_bar_title_no_devices)
                .equals(String.valueOf(remote.getSupportActionBar().getTitle())));
        assertEquals(0, tvList(remote).getCount());
    }

    @Test
    public void wakeOnLanRefusesWhatIsNotAMac() {
        try {
            IrccClient.sendWakeOnLan("02:00:5e:10:00");
            // AssertionError is not an IOException, so it passes the catch and fails the test.
            throw new AssertionError("no IOException");
        } catch (IOException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
