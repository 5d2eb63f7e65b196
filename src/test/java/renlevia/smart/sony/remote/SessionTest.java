package renlevia.smart.sony.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renlevia.smart.sony.remote.AppRun.waitFor;
import static renlevia.smart.sony.remote.AppRun.waitForTv;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.remote.tv.client.fragments.ConnectingFragment;
import core.remote.tv.client.fragments.SecondaryFragment;
import renlevia.smart.sony.remote.activities.RemoteActivity;
import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private StandInTv tv;

    @Before
    public void startTv() throws Exception {
        tv = AppRun.startTv("127.0.0.3", "Kitchen TV");
    }

    @After
    public void stopTv() {
        tv.close();
    }

    /**
     * setText and then the OK button, in that order, so the screen sends the code just written.
     */
    static void typeCode(RemoteActivity remote, String code) {
        ((EditText) remote.findViewById(R.id.secret)).setText(code);
        remote.findViewById(R.id.secret_ok).performClick();
    }

    /** Picks the TV, taps the mouse button and types the session code the TV printed. */
    static RemoteActivity connectedRemote(StandInTv tv) throws InterruptedException {
        RemoteActivity remote = AppRun.launch().get();
        TvControlTest.pick(remote);
        remote.findViewById(R.id.btn_mouse).performClick();
        // Both waits are needed: the TV's line and the code field show up independently, and the
        // code can only be typed once both are there.
        waitForTv(tv, "shows code");
        waitFor("the code field", () -> remote.findViewById(R.id.secret) != null);
        // The last "shows code " line is the code the TV currently expects.
        typeCode(remote, TvControlTest.lastPrinted(tv, "shows code "));
        waitFor("the connection", () -> remote.getConnectionState() == 1);
        return remote;
    }

    @Test
    public void theTvsCodeConnectsAfterAWrongOneIsRefused() throws Exception {
        RemoteActivity remote = AppRun.launch().get();
        TvControlTest.pick(remote);
        remote.findViewById(R.id.btn_mouse).performClick();
        waitForTv(tv, "shows code");
        waitFor("the code field", () -> remote.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SecondaryFragment
                && remote.findViewById(R.id.secret) != null);

        typeCode(remote, "ZZZZZ");
        waitForTv(tv, "wrong code \"ZZZZZ\" -> refused");
        // After a refusal the TV shows a new code, so there are two code lines and lastPrinted
        // below returns the newer one.
        assertEquals(2, tv.printed().stream().filter(line -> line.contains("shows code")).count());

        typeCode(remote, TvControlTest.lastPrinted(tv, "shows code "));
        waitFor("the connection", () -> remote.getConnectionState() == 1);
        assertEquals("Connected to Kitchen TV", String.valueOf(remote.getSupportActionBar().getTitle()));

        // Keys pressed on the activity go to the TV. 24 is KeyEvent.KEYCODE_VOLUME_UP, and it
        // appears in the TV's lines below.
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        waitForTv(tv, "session key 24 down");
        waitForTv(tv, "session key 24 up");
    }

    @Test
    public void cancelOnTheCodeScreenReachesTheTvBeforeTheSessionCloses() throws Exception {
        RemoteActivity remote = AppRun.launch().get();
        TvControlTest.pick(remote);
        remote.findViewById(R.id.btn_mouse).performClick();
        // Only the field is awaited: cancel has to work whether or not the TV's code line has
        // arrived.
        waitFor("the code field", () -> remote.findViewById(R.id.secret) != null);

        remote.findViewById(R.id.secret_cancel).performClick();

        waitForTv(tv, "session: pairing cancelled");
    }

    @Test
    public void withTheTvStoppedConnectingEndsInNoConnection() throws Exception {
        RemoteActivity remote = AppRun.launch().get();
        TvControlTest.pick(remote);
        // The TV is closed after it has been picked but before the session opens, so the session
        // connects to nothing.
        tv.close();

        remote.findViewById(R.id.btn_mouse).performClick();

        // The value 4 is the state this wait names "no connection". The screen must then stay on
        // ConnectingFragment and show the text below.
        waitFor("no connection", () -> remote.getConnectionState() == 4);
        assertTrue(remote.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ConnectingFragment);
        waitFor("the state line", () -> "No connection to the TV".equals(
                ((TextView) remote.findViewById(R.id.connection_state)).getText().toString()));
    }
}
