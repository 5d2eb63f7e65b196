package renlevia.smart.sony.remote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.FileOutputStream;

import renlevia.smart.sony.remote.activities.RemoteActivity;
import standin.tv.StandInTv;

/**
 * The app's start (not part of the test suite): runs the stand-in TV on 127.0.0.1, launches the app
 * from its launcher, does the user's steps (-Dsteps=pick,pin,tap:volume_UP,...), prints the title
 * after each and writes target/remote.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (StandInTv tv = AppRun.startTv(System.getProperty("tv.address", "127.0.0.1"), "Living Room TV")) {
            RemoteActivity remote = AppRun.launch().get();
            System.out.println("title: " + remote.getSupportActionBar().getTitle());
            for (String step : System.getProperty("steps", "").split(",")) {
                if (!step.isEmpty()) {
                    run(step, remote, tv);
                    System.out.println("after " + step + ", title: " + remote.getSupportActionBar().getTitle());
                }
            }
            View window = remote.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/remote.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/remote.png");
        }
    }

    private static void run(String step, RemoteActivity remote, StandInTv tv) throws Exception {
        if (step.equals("pick")) {
            AppRun.waitFor("the TV list", () -> list(remote) != null && list(remote).getCount() > 0);
            ListView list = list(remote);
            list.performItemClick(list.getChildAt(0), 0, 0);
        } else if (step.equals("pin")) {
            AppRun.waitForTv(tv, "shows PIN");
            TvControlTest.typePin(TvControlTest.lastPrinted(tv, "shows PIN "));
        } else if (step.equals("code")) {
            AppRun.waitFor("the code field", () -> remote.findViewById(R.id.secret) != null);
            AppRun.waitForTv(tv, "shows code");
            SessionTest.typeCode(remote, TvControlTest.lastPrinted(tv, "shows code "));
        } else if (step.startsWith("swipe:")) {
            View pad = remote.findViewById(R.id.trackpad);
            int dx = step.endsWith("left") ? -100 : step.endsWith("right") ? 100 : 0;
            int dy = step.endsWith("up") ? -100 : step.endsWith("down") ? 100 : 0;
            InputTest.touch(pad, MotionEvent.ACTION_DOWN, 150, 150);
            InputTest.touch(pad, MotionEvent.ACTION_MOVE, 150 + dx, 150 + dy);
            InputTest.touch(pad, MotionEvent.ACTION_UP, 150 + dx, 150 + dy);
        } else if (step.startsWith("ime:")) {
            tv.askForKeyboard(step.substring(4));
        } else if (step.startsWith("type:")) {
            AppRun.waitFor("the keyboard field", () -> remote.findViewById(R.id.ime_intercept) != null);
            remote.findViewById(R.id.ime_intercept).onCreateInputConnection(new EditorInfo()).commitText(step.substring(5), 1);
        } else if (step.equals("mic")) {
            // The user allows the microphone and speaks: a tone stands for the voice.
            shadowOf(remote.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    for (int i = 0; i < size; i++) {
                        data[offset + i] = (byte) (i % 2 == 0 ? 0 : 40 * Math.sin(i / 8.0));
                    }
                    try {
                        Thread.sleep(size / 32);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return size;
                }
            });
            remote.findViewById(R.id.mic_btn).performClick();
        } else if (step.startsWith("tap:")) {
            TvControlTest.touch(remote.findViewById(remote.getResources().getIdentifier(step.substring(4), "id", remote.getPackageName())));
        }
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static ListView list(RemoteActivity remote) {
        View content = remote.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        return content instanceof ListView ? (ListView) content : null;
    }
}
