/*
 * Tests for the screens beyond the remote: the app list, the gallery and casting, storage
 * permissions, behaviour with no TV, and the back and consent dialogs with interstitial and native
 * ads. Pictures is a ContentProvider under MediaStore.AUTHORITY that keeps inserted images in
 * lists and serves their files. next() follows the activity RemoteActivity started and builds it,
 * and listOf() takes a screen's ListView. reset() clears the static state that tests share in one
 * JVM: the EEA flag, the connected device and discovered devices.
 */
package renlevia.smart.sony.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renlevia.smart.sony.remote.AppRun.waitFor;
import static renlevia.smart.sony.remote.AppRun.waitForTv;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import renlevia.smart.sony.remote.activities.AppsList;
import renlevia.smart.sony.remote.activities.BrowseGallery;
import renlevia.smart.sony.remote.activities.Consent_activity;
import renlevia.smart.sony.remote.activities.RemoteActivity;
import renlevia.smart.sony.remote.activities.SessionHolder;
import renlevia.smart.sony.remote.activities._LogoScreen;
import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /** The phone's pictures: what the test puts in MediaStore; it serves each file's bytes. */
    public static class Pictures extends ContentProvider {
        /**
         * Each row is {id, display name, MIME type}, and the id is the 1-based insert position.
         * files holds each row's DATA path at the same index.
         */
        final List<Object[]> rows = new ArrayList<>();
        final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A missing key gives null, so a row inserted with empty ContentValues has a null name
            // and type.
            rows.add(new Object[] {rows.size() + 1L, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME),
                    values.getAsString(MediaStore.Images.Media.MIME_TYPE)});
            files.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the new row count, so the first insert returns the collection URI with /1
            // appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI id is turned back into a list index by subtracting 1. A row inserted without
            // DATA has no file, and opening it throws FileNotFoundException.
            String file = files.get((int) ContentUris.parseId(uri) - 1);
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(file), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, arguments and sort order are ignored, and every row is returned in insert
            // order. MatrixCursor.addRow needs one value per column, so the projection must list
            // exactly three columns in the row's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            rows.forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void reset() {
        ConsentInformation.setInEea(false);
        RemoteActivity.connectedDevice = null;
        // DiscoveryManager exists only after a test has called init, so its device map is cleared
        // only then.
        if (DiscoveryManager.getInstance() != null) {
            DiscoveryManager.getInstance().getCompatibleDevices().clear();
        }
    }

    private static <T extends android.app.Activity> T next(RemoteActivity remote, Class<T> type) {
        Intent intent = shadowOf(remote).getNextStartedActivity();
        // Fails fast with the expected and actual class name when the screen started is a
        // different one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ListView listOf(android.app.Activity activity) {
        // Works only for screens whose content view is one ListView.
        return (ListView) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appsScreenListsTheTvsAppsAndATapStartsOne() throws Exception {
        try (StandInTv tv = AppRun.startTv("127.0.0.5", "Hall TV")) {
            RemoteActivity remote = TvControlTest.pairedRemote(tv);
            remote.findViewById(R.id.all_apps).performClick();
            // A pairedRemote starts the apps screen from RemoteActivity, and next() builds it from
            // that intent.
            AppsList apps = next(remote, AppsList.class);
            ListView list = listOf(apps);
            // The apps load from the TV in the background, so the count is polled until the TV's
            // three apps are in.
            waitFor("the apps", () -> list.getCount() == 3);
            TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.item_title);
            assertEquals("Music", title.getText().toString());

            // Position 1 is the row checked above to read "Music".
            list.performItemClick(null, 1, 1);

            waitForTv(tv, "setActiveApp tv:app/music -> starts Music");
        }
    }

    @Test
    public void galleryListsThePicturesAndATapCastsOneThroughTheConnectedDevice() throws Exception {
        // The provider is registered under the MediaStore authority, so the app's queries on
        // MediaStore reach it.
        Pictures pictures = Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATA is left unset, so files holds null for this picture and opening its file would
        // fail. Casting is expected to use its content URI.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        // Both storage permissions are granted first, so the gallery button opens the gallery
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        ConnectableDevice device = new ConnectableDevice("127.0.0.6", "Cast TV");
        // Registered before the launch, so the app finds this device among the compatible ones.
        DiscoveryManager.getInstance().getCompatibleDevices().put("cast", device);
        RemoteActivity remote = AppRun.launch().get();

        remote.findViewById(R.id.browse_gallery).performClick();
        // Two seconds of looper time let the connection to the device finish before isConnected is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(device.isConnected());
        BrowseGallery gallery = next(remote, BrowseGallery.class);
        ListView list = listOf(gallery);
        assertEquals(1, list.getCount());
        assertEquals("beach.jpg", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_title)).getText().toString());

        list.performItemClick(null, 0, 0);

        // The content URI the app cast must be the one this picture got from insert.
        assertEquals(List.of(uri.toString()), RemoteActivity.getMediaPlayer().getShown());
        // Still one row, so casting added no entries to the store.
        assertEquals(1, pictures.rows.size());
    }

    @Test
    public void theGalleryOpensOnceAndOnlyWithBothStoragePermissions() {
        RemoteActivity remote = AppRun.launch().get();
        remote.findViewById(R.id.browse_gallery).performClick();
        String[] asked = shadowOf(remote).getLastRequestedPermission().requestedPermissions;
        // Clears anything started earlier, so only activities started by the answers below are
        // seen.
        shadowOf(remote).clearNextStartedActivities();

        // One permission is denied, so nothing may open.
        remote.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(remote).getNextStartedActivity());

        remote.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        next(remote, BrowseGallery.class);
        // After BrowseGallery is taken, no second start may follow: the gallery opens once only.
        assertNull(shadowOf(remote).getNextStartedActivity());
    }

    @Test
    public void withoutAReachableTvTheScreensSaySo() throws Exception {
        AppRun.launch();
        // No TV is started in this test, so nothing answers at this address.
        RemoteActivity.deviceHost = "127.0.0.9";
        AppsList apps = Robolectric.buildActivity(AppsList.class).setup().get();
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(apps.getString(R.string.tv_unreachable), ShadowToast.getTextOfLatestToast());

        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY).insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        BrowseGallery gallery = Robolectric.buildActivity(BrowseGallery.class).setup().get();
        // No device is connected after launch, so the tap has to end in the connect-first toast.
        listOf(gallery).performItemClick(null, 0, 0);
        assertEquals(gallery.getString(R.string.connect_tv_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheExitDialogOrTheGdprOneWhoseChoiceIsKept() {
        RemoteActivity remote = AppRun.launch().get();
        remote.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Outside the EEA, back shows the exit dialog, found by the start of its message.
        assertTrue(shadowOf(exit).getMessage().toString().startsWith("We have some more useful apps"));

        ConsentInformation.setInEea(true);
        remote = AppRun.launch().get();
        remote.onBackPressed();
        AlertDialog gdpr = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gdpr.isShowing());
        assertEquals("Quit", gdpr.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Choosing the positive button posts the start of Consent_activity, which idle() runs.
        gdpr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Consent_activity consent = next(remote, Consent_activity.class);
        consent.findViewById(R.id.consent_non_personalized).performClick();

        assertTrue(consent.isFinishing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, _LogoScreen.consentStatus);
        // The static is cleared, so the next assertion shows the launch reading the choice from
        // storage.
        _LogoScreen.consentStatus = null;
        ShadowLog.clear();
        AppRun.launch();
        assertEquals(ConsentStatus.NON_PERSONALIZED, _LogoScreen.consentStatus);
        // The native ad unit is logged under log_npa_native_high, the tag used when the stored
        // choice holds on the next launch.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("log_npa_native_high")));
    }

    @Test
    public void withTheChoiceNonPersonalisedALaunchAsksForTheInterstitialsNonPersonalised() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // All three are cleared so that the launch must create new interstitials, whose requests
        // are then checked.
        SessionHolder.primaryInterstitial = SessionHolder.secondaryInterstitial = SessionHolder.tertiaryInterstitial = null;
        AppRun.launch();
        for (InterstitialAd interstitial : List.of(SessionHolder.primaryInterstitial, SessionHolder.secondaryInterstitial,
                SessionHolder.tertiaryInterstitial)) {
            // Every one of the three requests carries "npa" = "1" in its AdMobAdapter extras.
            assertEquals("1", interstitial.request().networkExtras.get(AdMobAdapter.class).getString("npa"));
        }
    }

    @Test
    public void backShowsTheFirstReadyInterstitial() {
        RemoteActivity remote = AppRun.launch().get();
        InterstitialAd primary = SessionHolder.primaryInterstitial;
        InterstitialAd secondary = SessionHolder.secondaryInterstitial;
        // Only the secondary interstitial is marked loaded, so back must skip the unloaded
        // primary.
        secondary.markLoaded();

        remote.onBackPressed();

        assertTrue(secondary.wasShown());
        assertFalse(primary.wasShown());
    }

    @Test
    public void aHandedOverNativeAdShowsAndWithoutOneEachUnitIsTriedInTurn() {
        // The handed-over ad is given to the next load, so the first launch can show it.
        AdLoader.handOver(new UnifiedNativeAd("Stand-in headline", "Body", "Install"));
        RemoteActivity remote = AppRun.launch().get();
        idle();
        FrameLayout holder = remote.findViewById(R.id.fl_adplaceholder);
        assertEquals("Stand-in headline", ((TextView) holder.findViewById(R.id.ad_headline)).getText().toString());

        ShadowLog.clear();
        AppRun.launch();
        idle();
        // Only log tags beginning log_pa_native_ are kept, in log order, so the list shows which
        // ad units were asked for and in which order.
        List<String> tried = ShadowLog.getLogs().stream().map(log -> log.tag)
                .filter(tag -> tag.startsWith("log_pa_native_")).collect(Collectors.toList());
        assertEquals(List.of("log_pa_native_high", "log_pa_native_medium", "log_pa_native_all"), tried);
    }
}
