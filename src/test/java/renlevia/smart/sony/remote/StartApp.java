/*
 * Runs the app by hand through Robolectric. It starts a StandInTv, adds pictures and a cast
 * device, then launches through AppRun. Each step from -Dsteps is carried out on the top of
 * screens with run(), given 1.5 s of work with settle(), and completed with follow(). follow()
 * builds the activities the app started, pops those that finished, and prints new dialogs and
 * toasts. screens is a back stack of ActivityControllers that follows the Android lifecycle.
 * Native graphics mode lets the final draw of the top screen's decor view produce real pixels for
 * target/remote.png.
 */
package renlevia.smart.sony.remote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.google.ads.consent.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Predicate;

import renlevia.smart.sony.remote.activities.RemoteActivity;
import standin.tv.StandInTv;

/**
 * The app's start (not part of the test suite): runs the stand-in TV on 127.0.0.1 and a media device
 * at its address, launches the app from its launcher, does the user's steps (-Dsteps=pick,pin,...)
 * on the current screen, follows the screens the app opens as Android would, prints the title,
 * dialogs and toasts after each step and writes target/remote.png of the current screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The top of the deque is the visible screen, and the screens below it are paused and stopped.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Compared by identity, so each dialog is printed once.
     */
    private Dialog lastDialog;
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        String address = System.getProperty("tv.address", "127.0.0.1");
        try (StandInTv tv = AppRun.startTv(address, "Living Room TV")) {
            // Boolean.getBoolean reads the system property "eea", and the flag is false unless it
            // is set to true.
            ConsentInformation.setInEea(Boolean.getBoolean("eea"));
            addPictures(System.getProperty("pictures", ""));
            DiscoveryManager.init(RuntimeEnvironment.getApplication());
            // The cast device uses the same address as the TV, so the gallery casts to the machine
            // the TV runs on.
            DiscoveryManager.getInstance().getCompatibleDevices().put("cast", new ConnectableDevice(address, "Living Room TV"));
            open(AppRun.launch());
            System.out.println("title: " + title());
            for (String step : System.getProperty("steps", "").split(",")) {
                // Splitting an empty property gives one empty string, and "a,,b" gives an empty
                // step between them. Both are skipped here.
                if (!step.isEmpty()) {
                    run(step, tv);
                    settle();
                    follow();
                    System.out.println("after " + step + ", title: " + title());
                }
            }
            // After a "back" that closes the last screen there is nothing to draw.
            if (screens.isEmpty()) {
                return;
            }
            View window = current().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/remote.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/remote.png");
        }
    }

    /** Puts the image files into the phone's media store, as MediaStore images. */
    private static void addPictures(String files) {
        // Needed because "".split(",") returns one empty name, which would add a picture with no
        // file.
        if (files.isEmpty()) {
            return;
        }
        Robolectric.setupContentProvider(OtherScreensTest.Pictures.class, MediaStore.AUTHORITY);
        for (String name : files.split(",")) {
            File file = new File(name);
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The type is guessed from the file extension and is null when the extension is
            // unknown.
            picture.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            // The absolute path is stored so Pictures.openFile can later serve the file's bytes.
            picture.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        }
    }

    private Activity current() {
        // Call only while screens is not empty: peek() returns null on an empty deque.
        return screens.peek().get();
    }

    private String title() {
        if (screens.isEmpty()) {
            return "(no screen: the app is closed)";
        }
        Activity activity = current();
        boolean bar = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null;
        // An AppCompatActivity with a support action bar shows its title there, and other screens
        // use the window title. String.valueOf prints "null" for a missing title.
        return String.valueOf(bar ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle());
    }

    /** The new screen covers the current one, which pauses and stops. */
    private void open(ActivityController<? extends Activity> screen) {
        if (!screens.isEmpty()) {
            // The covered screen is paused and stopped but not destroyed, so follow() can restart
            // it when the screen above finishes.
            screens.peek().pause().stop();
        }
        screens.push(screen);
        System.out.println("screen: " + current().getClass().getSimpleName());
    }

    /**
     * Does the host's part: builds each screen that was started, from its intent, drops a finished
     * screen (the one below it is current again), lets a changed screen work, and prints a new dialog
     * and toast.
     */
    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        boolean changed = false;
        // Takes every started intent in the order it was started. A screen built here can start
        // another, and the loop picks that up too.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            String name = next.getComponent() == null ? null : next.getComponent().getClassName();
            // Only classes in the app's package are built, by reflection from the intent. Others,
            // such as share or browser intents, are printed.
            if (name != null && name.startsWith(RemoteActivity.class.getPackage().getName())) {
                open(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), next).setup());
                changed = true;
            } else {
                System.out.println("opens " + next + " (not a screen of this app)");
            }
        }
        // A loop, because the screen that becomes current can itself be finishing.
        while (!screens.isEmpty() && current().isFinishing()) {
            screens.pop().pause().stop().destroy();
            changed = true;
            if (!screens.isEmpty()) {
                // The covered screen goes through restart and resume, the same calls Android makes
                // when it returns to the front.
                screens.peek().restart().resume();
                System.out.println("screen: " + current().getClass().getSimpleName());
            }
        }
        if (changed) {
            // A new or revealed screen gets time to run the work it posts on start.
            settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts that a view shows, buttons in brackets. */
    private static String texts(View view) {
        // Visits the tree depth first. Example: a dialog with the message "Leave?" and the buttons
        // Yes and No gives " Leave? [Yes] [No]".
        StringBuilder texts = new StringBuilder();
        // INVISIBLE and GONE views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // Button is checked inside the TextView branch because Button extends TextView.
            texts.append(view instanceof Button ? " [" + text + "]" : " " + text);
        }
        return texts.toString();
    }

    private static View find(View view, Predicate<View> wanted) {
        // Searches the node first and then its children, and returns the first match in
        // depth-first order, or null.
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the app work for a while, its clock running. */
    private static void settle() throws InterruptedException {
        // Each round advances the looper clock by 40 ms and sleeps 20 ms of real time, so timed
        // tasks run and other threads can answer. Over about 75 rounds the looper clock moves
        // roughly twice as far as the wall clock.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(20);
        }
    }

    private void run(String step, StandInTv tv) throws Exception {
        // null once the app has closed, so a later step that needs a screen cannot find one.
        Activity screen = screens.isEmpty() ? null : current();
        if (step.equals("pick")) {
            RemoteActivity remote = (RemoteActivity) screen;
            // The TV list is the ListView that list() finds in the content fragment, and it is
            // empty until a search result arrives.
            AppRun.waitFor("the TV list", () -> list(remote) != null && list(remote).getCount() > 0);
            ListView list = list(remote);
            list.performItemClick(list.getChildAt(0), 0, 0);
        } else if (step.equals("pin")) {
            AppRun.waitForTv(tv, "shows PIN");
            TvControlTest.typePin(TvControlTest.lastPrinted(tv, "shows PIN "));
        } else if (step.equals("code")) {
            AppRun.waitFor("the code field", () -> screen.findViewById(R.id.secret) != null);
            AppRun.waitForTv(tv, "shows code");
            SessionTest.typeCode((RemoteActivity) screen, TvControlTest.lastPrinted(tv, "shows code "));
        } else if (step.startsWith("swipe:")) {
            View pad = screen.findViewById(R.id.trackpad);
            // Each side moves 100 pixels from (150,150), so "swipe:left" moves to (50,150) and
            // gives DPAD_LEFT. A step with any other ending leaves dx and dy at 0, so the gesture
            // ends up as a tap.
            int dx = step.endsWith("left") ? -100 : step.endsWith("right") ? 100 : 0;
            int dy = step.endsWith("up") ? -100 : step.endsWith("down") ? 100 : 0;
            InputTest.touch(pad, MotionEvent.ACTION_DOWN, 150, 150);
            InputTest.touch(pad, MotionEvent.ACTION_MOVE, 150 + dx, 150 + dy);
            InputTest.touch(pad, MotionEvent.ACTION_UP, 150 + dx, 150 + dy);
        } else if (step.startsWith("ime:")) {
            tv.askForKeyboard(step.substring(4));
        } else if (step.startsWith("type:")) {
            AppRun.waitFor("the keyboard field", () -> screen.findViewById(R.id.ime_intercept) != null);
            // The whole text is committed in one call, as a keyboard commits a finished word.
            screen.findViewById(R.id.ime_intercept).onCreateInputConnection(new EditorInfo()).commitText(step.substring(5), 1);
        } else if (step.equals("mic")) {
            // The user allows the microphone and speaks: a tone stands for the voice.
            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    for (int i = 0; i < size; i++) {
                        data[offset + i] = (byte) (i % 2 == 0 ? 0 : 40 * Math.sin(i / 8.0));
                    }
                    try {
                        // The read takes size/32 ms, so 3200 bytes take 100 ms and the stream
                        // paces itself.
                        Thread.sleep(size / 32);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return size;
                }
            });
            screen.findViewById(R.id.mic_btn).performClick();
        } else if (step.startsWith("tap:")) {
            // The part after "tap:" is an id name from the app's resources, looked up at run time.
            TvControlTest.touch(screen.findViewById(screen.getResources().getIdentifier(step.substring(4), "id", screen.getPackageName())));
        } else if (step.startsWith("item:")) {
            int row = Integer.parseInt(step.substring(5));
            // On RemoteActivity the list is in the content fragment, and on the other screens it
            // is their content view.
            ListView list = screen instanceof RemoteActivity ? list((RemoteActivity) screen) : OtherScreensTest.listOf(screen);
            AppRun.waitFor("row " + row, () -> list.getCount() > row);
            // Passes the row's on-screen child by subtracting the first visible position, together
            // with the adapter's id for that row.
            list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        } else if (step.equals("back")) {
            screen.onBackPressed();
        } else if (step.startsWith("dialog:")) {
            String text = step.substring(7);
            // Finds the button on the latest dialog whose label matches the text, ignoring case.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    view -> view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())).performClick();
        } else if (step.equals("allow") || step.equals("deny")) {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            if (step.equals("allow")) {
                // The shadow application's grants are updated as well as the activity being
                // answered, so later permission checks agree with the answer.
                shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            } else {
                shadowOf(screen.getApplication()).denyPermissions(request.requestedPermissions);
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // The original request code is passed back, so the activity matches the answer to its
            // own request.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.equals("reopen")) {
            // Launches again over the current screens, as when the launcher icon is tapped once
            // more.
            open(AppRun.launch());
        }
    }

    private static ListView list(RemoteActivity remote) {
        // Needs a fragment in R.id.content. Returns null while that fragment's view is not a
        // ListView.
        View content = remote.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        return content instanceof ListView ? (ListView) content : null;
    }
}
