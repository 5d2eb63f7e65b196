/*
 * Test support that starts the app the way the launcher would, under Robolectric. startTv starts a
 * StandInTv and writes its address into the preference that DeviceSelectFragment searches.
 * launch() then creates ClientListenerService and registers its binder for bindService, sets up
 * _LogoScreen and builds RemoteActivity from the intent that _LogoScreen started. waitFor and
 * waitForTv drive the main looper against real time, so threads that talk to the TV can keep
 * running between rounds. The search address must be set before launch() for the app to find that
 * TV.
 */
package renlevia.smart.sony.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import core.remote.tv.client.fragments.DeviceSelectFragment;
import renlevia.smart.sony.remote.activities.RemoteActivity;
import renlevia.smart.sony.remote.activities._LogoScreen;
import renlevia.smart.sony.remote.androidauth.ClientListenerService;
import standin.tv.StandInTv;

/**
 * Runs the app from its launcher under Robolectric, as Android would: the search for TVs points at
 * the stand-in TV's loopback address, and the remote session's service is created and bound.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Points the TV search at the address (a loopback address: no packet leaves the machine). */
    public static void searchAt(String address) {
        // commit() writes the value before it returns, so an activity built right after this
        // already reads the new address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(DeviceSelectFragment.PREF_SEARCH_ADDRESS, address).commit();
    }

    /** Starts the stand-in TV on the address and points the TV search at it. */
    public static StandInTv startTv(String address, String name) throws Exception {
        StandInTv tv = new StandInTv(address, name);
        tv.start();
        searchAt(address);
        return tv;
    }

    /**
     * Starts _LogoScreen and follows it to the activity it opens. Unless the test pointed it at a
     * stand-in TV, the TV search goes to a loopback address where no TV answers.
     */
    public static ActivityController<RemoteActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // An address already written by startTv is kept, and only a run with none gets the address
        // where no TV answers.
        if (!PreferenceManager.getDefaultSharedPreferences(app).contains(DeviceSelectFragment.PREF_SEARCH_ADDRESS)) {
            searchAt("127.0.0.250");
        }
        // The service is created before the activity, so a bindService call made while the
        // activity is set up already resolves to this binder.
        ClientListenerService service = Robolectric.buildService(ClientListenerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ClientListenerService.class), service.onBind(null));
        _LogoScreen logo = Robolectric.buildActivity(_LogoScreen.class).setup().get();
        // RemoteActivity is built from the intent _LogoScreen actually started, so it gets the
        // same extras and action the app chose.
        Intent next = shadowOf(logo).getNextStartedActivity();
        return Robolectric.buildActivity(RemoteActivity.class, next).setup();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Measured in wall time, not looper time: the TV and the network run on their own threads
        // and need real time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round first runs the main-looper tasks that are due, then tests the condition.
            // The 20 ms sleep lets other threads make progress, so there are at most about 500
            // rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until the stand-in TV has printed a line holding the text. */
    public static void waitForTv(StandInTv tv, String text) throws InterruptedException {
        // Searches every line printed since the TV started, so a line from earlier in the test
        // also matches.
        waitFor("the TV to print " + text, () -> tv.printed().stream().anyMatch(line -> line.contains(text)));
    }

    public static boolean shown(View view) {
        // INVISIBLE and GONE both count as not shown.
        return view.getVisibility() == View.VISIBLE;
    }
}
