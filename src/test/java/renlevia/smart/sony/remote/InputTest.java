/*
 * Tests of the remote's input against a StandInTv on 127.0.0.4. They cover trackpad swipes and
 * taps, text sent to the TV's keyboard field, clearing the keyboard with back, microphone
 * streaming and a refused microphone permission. Each test first connects a session through
 * SessionTest.connectedRemote or AppRun.launch, then drives views directly. It then waits with
 * waitFor or waitForTv for the TV's printed lines, so the assertions follow what the TV received.
 */
package renlevia.smart.sony.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renlevia.smart.sony.remote.AppRun.waitFor;
import static renlevia.smart.sony.remote.AppRun.waitForTv;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

import core.remote.tv.client.fragments.DeviceSelectFragment;
import renlevia.smart.sony.remote.activities.RemoteActivity;
import renlevia.smart.sony.remote.androidauth.ImeInterceptView;
import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    private StandInTv tv;

    @Before
    public void startTv() throws Exception {
        // Each test class uses its own loopback address, so TVs left over from other classes do
        // not answer this class's search.
        tv = AppRun.startTv("127.0.0.4", "Study TV");
    }

    @After
    public void stopTv() {
        tv.close();
    }

    static void touch(View view, int action, float x, float y) {
        // Both down time and event time are 0. dispatchTouchEvent runs the view's whole touch
        // dispatch, so the TrackpadView code receives the event as on a device.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void swipeLeftIsDpadLeftAndATapIsCentreDownAndUp() throws Exception {
        RemoteActivity remote = SessionTest.connectedRemote(tv);
        View trackpad = remote.findViewById(R.id.trackpad);

        // The trace: the move gives dx=-100 and dy=10, a distance of about 100.5, so it is a swipe
        // as long as the slop is below that, and the horizontal axis wins.
        touch(trackpad, MotionEvent.ACTION_DOWN, 200, 100);
        touch(trackpad, MotionEvent.ACTION_MOVE, 100, 110);
        touch(trackpad, MotionEvent.ACTION_UP, 100, 110);
        waitForTv(tv, "session key " + android.view.KeyEvent.KEYCODE_DPAD_LEFT + " down");
        waitForTv(tv, "session key " + android.view.KeyEvent.KEYCODE_DPAD_LEFT + " up");

        // No move is sent and the up follows at once, before the tap timeout can elapse.
        // TrackpadView therefore runs the press itself on up and then releases it, which the TV is
        // expected to show as DPAD_CENTER down and up.
        touch(trackpad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(trackpad, MotionEvent.ACTION_UP, 101, 100);
        waitForTv(tv, "session key " + android.view.KeyEvent.KEYCODE_DPAD_CENTER + " down");
        waitForTv(tv, "session key " + android.view.KeyEvent.KEYCODE_DPAD_CENTER + " up");
        // The only swipe went left, so a right key here would mean the direction was read from the
        // wrong sign.
        assertTrue(tv.printed().stream().noneMatch(line -> line.contains("key " + android.view.KeyEvent.KEYCODE_DPAD_RIGHT)));
    }

    @Test
    public void theTvsFieldTakesWhatIsTyped() throws Exception {
        RemoteActivity remote = SessionTest.connectedRemote(tv);

        tv.askForKeyboard("Search apps");
        waitFor("the keyboard field", () -> remote.findViewById(R.id.ime_intercept) != null);
        ImeInterceptView field = remote.findViewById(R.id.ime_intercept);
        assertEquals("Search apps", ((TextView) remote.findViewById(R.id.hint)).getText().toString());

        // The InputConnection is taken from the view itself, as a soft keyboard would get it.
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        // Composing "t" and then "tv", committing "tv", and deleting one character before the
        // cursor leaves "t". The TV must see "tv" at some point and then "t" as its last field
        // value.
        keyboard.setComposingText("t", 1);
        keyboard.setComposingText("tv", 1);
        keyboard.commitText("tv", 1);
        keyboard.deleteSurroundingText(1, 0);

        waitForTv(tv, "field: \"tv\"");
        // waitForTv alone would match the older "tv" line, so the last field line must be compared
        // to catch the deletion.
        waitFor("the TV's field", () -> TvControlTest.lastPrinted(tv, "field: ").equals("\"t\""));
        assertEquals("t", field.getText().toString());
        assertEquals("t", keyboard.getTextBeforeCursor(10, 0).toString());
    }

    @Test
    public void backTakesAwayTheKeyboardLeftOpenAfterTheSessionCodeWasCancelled() throws Exception {
        // This launch starts at the TV list and connects with no session code, so the keyboard
        // opened below belongs to a session that is never completed.
        RemoteActivity remote = AppRun.launch().get();
        TvControlTest.pick(remote);
        remote.findViewById(R.id.keyboard).performClick();
        waitFor("the code field", () -> remote.findViewById(R.id.secret) != null);
        remote.findViewById(R.id.secret_cancel).performClick();
        waitFor("the TV list", () -> remote.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DeviceSelectFragment);
        assertNotNull(remote.findViewById(R.id.ime_intercept));

        remote.onBackPressed();
        // A second of looper time lets the back handling and any delayed work run before the field
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(remote.findViewById(R.id.ime_intercept));
    }

    @Test
    public void theMicSendsAudioWhileListeningAndASecondTapStops() throws Exception {
        // Each read fills the whole buffer and takes about 20 ms, like a live microphone. If the
        // reading thread is interrupted it returns 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) (i * 37);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        // The permission is granted before the tap, so the mic starts without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RemoteActivity remote = SessionTest.connectedRemote(tv);
        View mic = remote.findViewById(R.id.mic_btn);

        mic.performClick();
        waitForTv(tv, "voice start");
        waitFor("the orb listening", () -> "Listening".contentEquals(mic.getContentDescription()));
        // About 300 ms of wall time leaves room for several 20 ms reads before the second tap.
        long recorded = System.currentTimeMillis() + 300;
        waitFor("some audio", () -> System.currentTimeMillis() > recorded);

        mic.performClick();
        waitForTv(tv, "voice stop after");
        // The first word after "voice stop after " is parsed as the number of bytes the TV
        // received, and any audio at all makes it positive.
        long bytes = Long.parseLong(TvControlTest.lastPrinted(tv, "voice stop after ").split(" ")[0]);
        assertTrue(bytes > 0);
        waitFor("the orb idle", () -> "Mic".contentEquals(mic.getContentDescription()));
    }

    @Test
    public void denyingTheMicShowsTheSnackbar() throws Exception {
        RemoteActivity remote = SessionTest.connectedRemote(tv);

        remote.findViewById(R.id.mic_btn).performClick();
        // No permission was granted, so the tap asks for RECORD_AUDIO. The test then answers that
        // request with code 1 and a denial, as the system dialog would.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(remote).getLastRequestedPermission().requestedPermissions[0]);
        remote.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});

        waitFor("the snackbar", () -> remote.findViewById(R.id.snackbar_text) != null);
        assertEquals(remote.getString(R.string.permission_mic_hint_text),
                ((TextView) remote.findViewById(R.id.snackbar_text)).getText().toString());
        // Checked last, after the snackbar, so that a voice start sent anyway would already have
        // been printed.
        assertTrue(tv.printed().stream().noneMatch(line -> line.contains("voice start")));
    }
}
