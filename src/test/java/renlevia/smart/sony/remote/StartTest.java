/*
 * Checks under Robolectric what the app shows once AppRun.launch has opened RemoteActivity. The
 * first test expects a DeviceSelectFragment in R.id.content and the select title. It also expects
 * the dialpad and mouse buttons each to swap which pad layout is visible. The second test pauses
 * the activity with DeviceStore.keepServiceAlive switched off and passes only if that pause throws
 * nothing.
 */
package renlevia.smart.sony.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renlevia.smart.sony.remote.AppRun.shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.remote.tv.client.fragments.DeviceSelectFragment;
import core.remote.tv.client.store.DeviceStore;
import renlevia.smart.sony.remote.activities.RemoteActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensRemoteWithTvListAndPadsSwitch() {
        RemoteActivity remote = AppRun.launch().get();

        assertTrue(remote.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DeviceSelectFragment);
        assertTrue(shown(remote.findViewById(R.id.fragmentandroid)));
        assertEquals(remote.getString(R.string.action_bar_title_select), remote.getSupportActionBar().getTitle());

        remote.findViewById(R.id.btn_dialpad2).performClick();
        assertTrue(shown(remote.findViewById(R.id.ll_dialpad)));
        assertFalse(shown(remote.findViewById(R.id.ll_circle)));

        remote.findViewById(R.id.btn_mouse).performClick();
        assertTrue(shown(remote.findViewById(R.id.ll_mouse)));
        assertFalse(shown(remote.findViewById(R.id.llmain1)));
    }

    @Test
    public void leavingBeforeTheSessionServiceStartedWithoutKeepingItAlive() {
        // The flag is static, so the finally block sets it back to true even when the pause
        // throws, and later tests still see it true.
        DeviceStore.keepServiceAlive = false;
        try {
            AppRun.launch().pause();
        } finally {
            DeviceStore.keepServiceAlive = true;
        }
    }
}
