/*
 * Drives a TV remote screen. On-screen buttons become IRCC codes, posted as SOAP requests to the
 * chosen TV's host together with a pairing cookie. The trackpad, on-screen keyboard, voice input
 * and hardware volume keys go through a bound ClientListenerService session instead. Choosing a
 * device sets deviceHost, looks up the MAC address and runs a PIN registration whose cookie is
 * kept in default preferences. Service callbacks pass through refreshConnectionState, which drops
 * repeated states and lets handleConnectionState pick the device list, the connecting or pairing
 * fragment, or the bare remote. Native ads load through a three-unit fallback chain, and Back
 * shows a ready interstitial and an exit dialog.
 */
package renlevia.smart.sony.remote.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import core.remote.tv.client.session.ClientSession;
import core.remote.tv.client.device.ConnectedDeviceInfo;
import core.remote.tv.client.device.DeviceAddress;
import core.remote.tv.client.fragments.SecondaryFragment;
import core.remote.tv.client.fragments.ConnectingFragment;
import core.remote.tv.client.fragments.DeviceSelectFragment;
import core.remote.tv.client.store.DeviceStore;
import core.remote.tv.client.keys.RemoteKey;
import core.remote.tv.client.keys.IrccClient;
import core.remote.tv.client.device.DiscoveryCache;
import core.remote.tv.client.tracking.SessionTracker;

import renlevia.smart.sony.remote.R;
import renlevia.smart.sony.remote.androidauth.ClientListenerService;
import renlevia.smart.sony.remote.androidauth.ClientStatus;
import renlevia.smart.sony.remote.androidauth.ImeInterceptView;
import renlevia.smart.sony.remote.androidauth.InputProvider;
import renlevia.smart.sony.remote.androidauth.InputSession;
import renlevia.smart.sony.remote.androidauth.SpeechOrbView;
import renlevia.smart.sony.remote.androidauth.TrackpadView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.device.DevicePickerListView;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.CastDiscoveryProvider;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the device-select and secret-entry fragments, and as the
 * InputProvider that the on-screen editor reads its EditorInfo and ExtractedText from. Several
 * views and device fields are public or static so other screens can reach them. Statics such as
 * connectedDevice, cookie, deviceHost and powerToggleCount outlive any single instance within the
 * process.
 */
public class RemoteActivity extends AppCompatActivity implements DeviceSelectFragment.Listener, SharedPreferences.OnSharedPreferenceChangeListener, SecondaryFragment.Listener, InputProvider {
    public Button nextButton;
    public Button previousButton;
    public Button rewindButton;
    public Button forwardButton;
    boolean backPressedGuard;
    public Button browseGalleryButton;
    public Button allAppsButton;
    public Button keyboardButton;
    String[] permissions;
    List<String> missingPermissions;
    int permissionResult;
    EditorInfo editorInfo;
    ExtractedText extractedText;
    CharSequence titleText;
    Dialog pairingDialog;
    View rootView;
    /**
     * Default shared preferences, reassigned on every getPreference call. savePreference hands it
     * on to onSharedPreferenceChanged, which does not read it.
     */
    public static SharedPreferences settingsPrefs;
    AlertDialog alertDialog;
    Fragment currentFragment;
    EditText pinField;
    RelativeLayout fragmentContainer;
    /**
     * Read from the sony_rate_us preference in onCreate. registerWithTv writes 4 there after a
     * successful pairing, and the exit dialogs offer Rate the App only when this equals 4. The
     * field is not re-read after onCreate, so a pairing during this session affects the dialogs
     * only on the next creation.
     */
    public int rateUsState;
    TrackpadView trackpad;
    Handler uiHandler;
    TextView hintView;
    private static MediaPlayer mediaPlayer;
    LinearLayout dialpadLayout;
    /**
     * Text length seen at the end of the previous afterTextChanged call. It lets the hint animate
     * only when the field crosses between empty and non-empty.
     */
    int editTextLength;
    RelativeLayout mainLayout;
    RelativeLayout rightLayout;
    SpeechOrbView speechOrb;
    Button dialpadButton;
    Button mouseButton;
    RelativeLayout leftLayout;
    DevicePicker devicePicker;
    public Button okUpButton;
    DevicePickerListView devicePickerList;
    public Button okLeftButton;
    ConsentInformation consentInfo;
    public Button okRightButton;
    ConsentStatus consentStatus;
    boolean inEeaOrUnknown;
    public Button okDownButton;
    FirebaseAnalytics analytics;
    public Button homeButton;
    public Button inputButton;
    /**
     * Static press counter for the power button. An even count sends PowerOff, an odd one sends
     * WakeUp, and the count then increments. Example: presses one, two and three see counts 0, 1
     * and 2 and send PowerOff, WakeUp, PowerOff. Because it is static, the parity carries over
     * when the activity is recreated in the same process, and it is never synced with the TV's
     * real power state.
     */
    public static int powerToggleCount;
    public Button channelUpButton;
    public Button channelDownButton;
    public Button powerOffButton;
    public Button okButton;
    public CheckBox muteCheckBox;
    public Button volumeUpButton;
    public Button volumeDownButton;
    public Button playButton;
    /**
     * Index n holds the button for digit n; onCreate binds indexes 0 to 9 to RemoteKey.Num0 to
     * Num9 in the same order.
     */
    public Button[] numberButtons = new Button[10];
    /**
     * Connect SDK device shared statically. setConnectedDevice derives the static mediaPlayer
     * capability from it, and getMediaPlayer exposes that capability to other screens.
     */
    public static ConnectableDevice connectedDevice;
    /**
     * Local guess at playback state that starts false and is never corrected from the TV.
     */
    boolean isPlaying = false;
    Intent serviceIntent = null;
    ClientListenerService service = null;
    /**
     * Base state of the service link. It becomes STARTING when startClientService launches the
     * service, BOUND when the binder arrives and UNBOUND on disconnect. While it is BOUND,
     * getConnectionState reports the live session state in its place.
     */
    int connectionState = STATE_SERVICE_UNBOUND;
    boolean serviceBound = false;
    boolean sessionActive = false;
    boolean resumed = false;
    /**
     * Connection states 1 to 7. The first four mirror the service's session state; the last three
     * describe the binding itself. lastConnectionState starts at 0, outside this range, so the
     * first refresh after creation or after onResume always reaches handleConnectionState.
     */
    final static int STATE_CONNECTED = 1;
    final static int STATE_CONNECTING = 2;
    final static int STATE_DISCONNECTED = 3;
    final static int STATE_NO_CONNECTION = 4;
    final static int STATE_SERVICE_STARTING = 5;
    final static int STATE_SERVICE_BOUND = 6;
    final static int STATE_SERVICE_UNBOUND = 7;
    SecondaryFragment secondaryFragment = null;
    ConnectingFragment connectingFragment = null;
    private DeviceSelectFragment deviceSelectFragment = null;
    /**
     * Last state that refreshConnectionState passed to handleConnectionState; a repeat of the same
     * value is skipped.
     */
    int lastConnectionState = 0;
    /**
     * Set to this activity by showRemote. setImeVisible(true) reads the editor info and text
     * through it, so showRemote has to run before the keyboard opens.
     */
    InputProvider inputProvider = null;
    /**
     * True while the on-screen editor is shown; toggleIme flips it through setImeVisible.
     */
    boolean imeActive = false;
    /**
     * The bound ClientListenerService acting as the input channel for trackpad, keyboard and
     * voice, or null when nothing is bound. Every use in this class checks for null first.
     */
    InputSession inputSession = null;
    RelativeLayout circleLayout;
    RelativeLayout mouseLayout;
    /**
     * MAC address read from the TV's system information and cached under the MacAddress
     * preference; wakeUpTv sends a Wake-on-LAN packet to it.
     */
    public static String macAddress = null;
    public static SharedPreferences prefs;
    public Button backButton;

    /**
     * Forwards trackpad gestures to the input session as Android key codes. A discrete key is sent
     * as a tap: a down immediately followed by an up. The center key is split instead, with
     * onPress sending only the down and onRelease only the up, so the TV sees how long it was
     * held. Without a session every gesture is dropped.
     */
    private TrackpadView.Listener trackpadListener = new TrackpadView.Listener() {
        @Override
        public void onKey(int action) {
            if (inputSession != null) {
                inputSession.sendKey(action, KeyEvent.ACTION_DOWN);
                inputSession.sendKey(action, KeyEvent.ACTION_UP);
            }
        }

        @Override
        public void onPress() {
            if (inputSession != null) {
                inputSession.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
            }
        }

        @Override
        public void onRelease() {
            if (inputSession != null) {
                inputSession.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
            }
        }
    };

    /**
     * Host of the selected TV, set in connectToSelectedDevice from DeviceAddress.inetAddress.
     * Every HTTP request in this class builds its URL from it, so it must be set before any key is
     * sent.
     */
    public static String deviceHost;
    /**
     * Pairing cookie taken from the TV's Set-Cookie reply, cut at the first semicolon. It is sent
     * as the Cookie header on every SOAP key request. The copy saved in preferences only decides
     * whether the PIN dialog has to appear.
     */
    public static String cookie;

    /**
     * Shows a progress dialog, runs the storage check and, two seconds later, connects to the
     * first discovered Connect SDK device before dismissing the dialog. checkStoragePermissions
     * either opens the gallery at once or requests permission, in which case
     * onRequestPermissionsResult opens it. setConnectedDevice runs immediately with the current
     * static, before the delayed connect; the connect's own result arrives later through
     * deviceListener.
     */
    private View.OnClickListener browseGalleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ProgressDialog progress = new ProgressDialog(RemoteActivity.this);
            progress.setMessage("Please Wait...");
            progress.show();
            checkStoragePermissions();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectFirstDevice();
                    progress.dismiss();
                }
            }, 2000);
            setConnectedDevice(connectedDevice);
        }
    };
    private View.OnClickListener allAppsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(RemoteActivity.this, AppsList.class));
        }
    };
    /**
     * Toggles between the number pad and the direction circle. Showing the pad also forces the
     * main, left and right panels visible and hides the trackpad panel, so the pad appears even
     * after the trackpad had hidden mainLayout.
     */
    private View.OnClickListener dialpadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialpadLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.VISIBLE);
                circleLayout.setVisibility(View.GONE);
                mouseLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
            }
            if (mouseLayout.getVisibility() == View.VISIBLE) {
                mainLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Starts and binds the input service and shows the connecting view, then toggles the trackpad
     * panel. While shown, the trackpad replaces the main panel and the dial pad; when hidden, the
     * main panel and the direction circle return. Each press is logged as a select_content
     * analytics event.
     */
    private View.OnClickListener mouseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startClientService();
            showConnectingFragment(false);
            if (mouseLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                circleLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            } else {
                mouseLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            }

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Touch_Pad");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Mouse");
            analytics.logEvent("select_content", bundle);
        }
    };

    /**
     * Starts the input service and shows the connecting view, then calls showRemote before
     * toggleIme. showRemote sets inputProvider, which setImeVisible reads, and hides the fragment
     * container so the editor is not covered by it. Toggling first would open the editor while
     * inputProvider is still null.
     */
    private View.OnClickListener keyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startClientService();
            showConnectingFragment(false);
            showRemote();
            toggleIme();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Keyboard");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Keyboard");
            analytics.logEvent("select_content", bundle);
        }
    };


    private View.OnClickListener inputButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Input);
        }
    };

    /**
     * Both checkbox states send the same Mute key. The checked state stays local and is never read
     * back from the TV.
     */
    private View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (muteCheckBox.isChecked()) {
                sendKey(RemoteKey.Mute);
            } else if (!muteCheckBox.isChecked()) {
                sendKey(RemoteKey.Mute);
            }

        }

    };

    /**
     * Acts only on the first touch: ACTION_DOWN sends one VolumeUp or VolumeDown and every other
     * action is ignored, so holding the button sends nothing more. Returning false leaves the
     * event to the button's normal handling, which keeps its pressed look.
     */
    private View.OnTouchListener volumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            switch (v.getId()) {
                case R.id.volume_DOWN:
                    sendKey(RemoteKey.VolumeDown);
                    break;
                case R.id.volume_UP:
                    sendKey(RemoteKey.VolumeUp);
                    break;
            }
            return false;
        }
    };


    /**
     * Alternates from the isPlaying guess. Example: with isPlaying false the press sends Pause and
     * sets it true; the next press sends Play and sets it false.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                sendKey(RemoteKey.Play);
                isPlaying = false;
            } else {
                sendKey(RemoteKey.Pause);
                isPlaying = true;
            }
        }
    };
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Next);

        }
    };
    private View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Prev);

        }
    };
    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Rewind);

        }
    };
    private View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Forward);

        }
    };
    /**
     * Connect SDK callbacks for the device picked by connectFirstDevice. Each handler acts on the
     * static connectedDevice rather than its device argument. Ready stores it and refreshes the
     * media-player capability; disconnect and failure detach this listener and drop it. Pairing
     * requests and capability changes are not handled.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            handleDeviceReady(connectedDevice);
            new CastDiscoveryProvider(getApplicationContext());
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            handleDeviceDisconnected(connectedDevice);
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            handleConnectionFailed(connectedDevice);
        }
    };

    /**
     * Binding callbacks for ClientListenerService. On connect the steps are: register the
     * callback, mark the service bound, switch to BOUND so getConnectionState starts reading the
     * live session, hand the service to setInputSession, refresh the UI, and only then ask the
     * service to connect. Session callbacks raised by that connect therefore find the activity
     * already set up. Disconnect undoes the same fields.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            service = ((ClientListenerService.LocalBinder) rawBinder).getService();
            service.setCallback(serviceCallback);
            serviceBound = true;
            connectionState = STATE_SERVICE_BOUND;
            setInputSession(service);
            refreshConnectionState();
            startServiceSession();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
            serviceBound = false;
            connectionState = STATE_SERVICE_UNBOUND;
            setInputSession(null);
            refreshConnectionState();
        }
    };

    /**
     * Receives session events from the service. Most of them only refresh the connection state,
     * while pairing, editor, completion and voice events drive the UI directly. sessionActive
     * records whether a session is up; it gates the setActive messages and the hardware volume
     * keys.
     */
    private final ClientListenerService.Callback serviceCallback = new ClientListenerService.Callback() {
        private boolean handled = false;

        @Override
        public void onConnected(ClientSession session) {
            sessionActive = true;

            // Only a resumed activity marks the session active; onResume sends the same message
            // itself when the screen returns.
            if (resumed) {
                sendActiveMessage();
            }
            handleConnected(session);
        }

        @Override
        public void onConnecting(ClientSession session) {
            refreshConnectionState();
        }

        @Override
        public void onStateChanged(ClientSession session) {
            refreshConnectionState();
        }

        @Override
        public void onDisconnected(ClientSession session) {
            sessionActive = false;
            refreshConnectionState();
        }

        @Override
        public void onConnectionLost(ClientSession session) {
            sessionActive = false;
            if (DeviceStore.getDevice(RemoteActivity.this) != null && resumed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasSelectedDevice();
                    }
                });
            }
            // The refresh happens only while resumed. onResume resets lastConnectionState to 0, so
            // the new state is handled there anyway.
            if (resumed) {
                refreshConnectionState();
            }
        }

        @Override
        public void onHideIme(ClientSession session) {
            hideIme();
        }

        @Override
        public void onPairingRequired(ClientSession session) {
            // Pairing needs the user. A resumed screen shows the secret-entry fragment, whose
            // onSecretEntered passes the code on to the service. A paused screen cancels pairing
            // rather than leave the service waiting.
            if (resumed) {
                showSecondaryFragment();
            } else if (service != null) {
                service.cancelPairing();
            }
        }

        @Override
        public void onVoiceStarted(ClientSession session) {
            handled = false;
            startSpeechOrb();
        }

        @Override
        public void onVoiceStopped(ClientSession session) {
            handled = false;
            stopSpeechOrb();
        }

        @Override
        public void onStatus(ClientSession session, ClientStatus status) {
            if (status.isReady()) {
            }
        }

        @Override
        public void onError(ClientSession session, int error) {
        }

        @Override
        public void onException(ClientSession session, Exception e) {
            if (e instanceof ClientSession.SessionException) {
            }
        }

        // Stores the TV's editor description and current text, then opens the local editor, which
        // reads both back through getEditorInfo and getExtractedText.
        @Override
        public void onShowIme(ClientSession session, EditorInfo editorInfo, boolean restarting, ExtractedText extractedText) {
            RemoteActivity.this.extractedText = extractedText;
            RemoteActivity.this.editorInfo = editorInfo;
            showIme();
        }

        @Override
        public void onData(ClientSession session, String packageName, Map<String, String> serverHeaders, byte[] data) {
        }

        @Override
        public void onModeChanged(ClientSession session, boolean mode) {
        }

        @Override
        public void onCompletionInfo(ClientSession session, CompletionInfo[] completionInfos) {
            showCompletions(completionInfos);
        }

        @Override
        public void onCommand(ClientSession session, int keyCode, Bundle extras) {
        }

        // Forgets the stored device and calls handleConnectionState directly instead of going
        // through refreshConnectionState. The fallback screen is therefore chosen even when the
        // state number did not change.
        @Override
        public void onConnectFailed(ClientSession session, int errorCode) {
            sessionActive = false;
            clearSelectedDevice();
            handleConnectionState(getConnectionState());
        }

        @Override
        public void onVoiceSoundLevel(ClientSession session, int soundLevel) {
            setSoundLevel(soundLevel);
            if (!handled) {
                handled = true;
            }
        }

        // The service stopping on its own is treated like an unbind and resets the same fields.
        @Override
        public void onServiceStopped() {
            serviceConnection.onServiceDisconnected(null);
        }

        private void handleConnected(ClientSession session) {
        }
    };
    /**
     * Main-thread handler that carries the session's active flag. Message 1 calls setActive(true)
     * and message 2 calls setActive(false), both only while a service exists and a session is up.
     * Callers clear the queue before sending, so a newer message always cancels an older pending
     * one.
     */
    private final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (service != null && sessionActive) {
                        service.setActive(true);
                    }
                    break;
                case 2:
                    if (service != null && sessionActive) {
                        service.setActive(false);
                    }
                    break;
            }
        }
    };

    /**
     * Cancels any pending message, including a delayed inactive one, and marks the session active
     * at once. Example: pausing queues message 2 for one second later; resuming within that second
     * removes it, so the service is never set inactive.
     */
    private void sendActiveMessage() {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.sendEmptyMessage(1);
    }

    /**
     * Shows the device list unless it is already current, reusing one lazily created fragment.
     */
    private void showDeviceSelectFragment() {
        if (!(currentFragment instanceof DeviceSelectFragment)) {
            if (deviceSelectFragment == null) {
                deviceSelectFragment = new DeviceSelectFragment();
            }
            showFragment(deviceSelectFragment);
        }
    }

    /**
     * Same pattern for the secret-entry fragment that appears when the session asks for pairing.
     */
    private void showSecondaryFragment() {
        if (!(currentFragment instanceof SecondaryFragment)) {
            if (secondaryFragment == null) {
                secondaryFragment = new SecondaryFragment();
            }
            showFragment(secondaryFragment);
        }
    }

    /**
     * Switches from any fragment to the bare remote. This activity becomes the input provider, an
     * ongoing voice capture gets its orb animation back, the service becomes the input session,
     * the session is marked active and the fragment container is hidden.
     */
    private void showRemote() {
        inputProvider = this;
        if (isVoiceActive()) {
            startSpeechOrb();
        }
        setInputSession(service);
        sendActiveMessage();
        fragmentContainer.setVisibility(View.GONE);

    }

    /**
     * Asks the bound service to open its session; with no service it does nothing, and
     * onServiceConnected calls it again once binding completes.
     */
    private void startServiceSession() {
        if (service != null) {
            service.connect();
        }
    }

    /**
     * Reacts to network changes. Only a connectivity broadcast without the no-connectivity extra
     * counts as connected. When that holds, the remote is not connected and no device is stored,
     * handleConnectionState picks the screen for the current state. With a device stored, the
     * broadcast is ignored.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) &&
                    !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (isConnected && getConnectionState() != STATE_CONNECTED
                    && !hasSelectedDevice()) {
                handleConnectionState(getConnectionState());
            }
        }
    };
    /**
     * Voice starts only on a connected session. Otherwise the press starts the service and shows
     * the connecting view, and the mic has to be pressed again once connected.
     */
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getConnectionState() == STATE_CONNECTED) {
                onMicClicked();
            } else {
                startClientService();
                showConnectingFragment(false);
            }
        }
    };
    private ImeInterceptView imeView;
    /**
     * Bridges the local editor's InputConnection calls to the remote input session. Each editing
     * call is forwarded and returns true when a session exists, and returns false otherwise.
     * Queries return the session's answer, or 0 or null without one. Calls that have no remote
     * counterpart here, such as content commits, corrections and private commands, are declined by
     * returning false.
     */
    private final ImeInterceptView.Interceptor imeInterceptor = new ImeInterceptView.Interceptor() {
        @Override
        public boolean beginBatchEdit() {
            if (inputSession == null) {
                return false;
            }

            inputSession.beginBatchEdit();
            return true;
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return false;
        }

        @Override
        public void closeConnection() {
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            if (inputSession == null) {
                return false;
            }

            inputSession.commitCompletion(text);
            return true;
        }

        @Override
        public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
            return false;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            if (inputSession == null) {
                return false;
            }

            inputSession.commitText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (inputSession == null) {
                return false;
            }

            inputSession.deleteSurroundingText(beforeLength, afterLength);
            return true;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return false;
        }

        @Override
        public boolean endBatchEdit() {
            if (inputSession == null) {
                return false;
            }

            inputSession.endBatchEdit();
            return true;
        }

        @Override
        public boolean finishComposingText() {
            if (inputSession == null) {
                return false;
            }

            inputSession.finishComposingText();
            return true;
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            if (inputSession != null) {
                return inputSession.getCursorCapsMode(reqModes);
            }
            return 0;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            if (inputSession != null) {
                return inputSession.getExtractedText(request, flags);
            }
            return null;
        }

        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            if (inputSession != null) {
                return inputSession.getSelectedText(flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextAfterCursor(int length, int flags) {
            if (inputSession != null) {
                return inputSession.getTextAfterCursor(length, flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextBeforeCursor(int length, int flags) {
            if (inputSession != null) {
                return inputSession.getTextBeforeCursor(length, flags);
            }
            return null;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            if (imeView == null) {
                return false;
            }
            // Cut and paste change the local field without passing through the forwarded calls, so
            // the whole local text is sent again. The composing region is set from 0 to 99999, the
            // local text is written as composing text and committed, and the local cursor moves to
            // the end.
            switch (id) {
                case android.R.id.cut:
                case android.R.id.paste:
                    setComposingRegion(0, 99999);
                    setComposingText(imeView.getText(), 99999);
                    finishComposingText();
                    imeView.setSelection(imeView.getText().length());
                    return true;
            }
            return false;
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            if (inputSession == null) {
                return false;
            }

            inputSession.performEditorAction(editorAction);
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return false;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            if (inputSession == null) {
                return false;
            }

            inputSession.requestCursorUpdates(cursorUpdateMode);
            return true;
        }

        // Back is not forwarded and returns false, leaving it to local handling. Every other key
        // goes to the TV with its original action.
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK
                    && inputSession != null) {
                inputSession.sendKey(event.getKeyCode(), event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            if (inputSession == null) {
                return false;
            }

            inputSession.setComposingRegion(start, end);
            return true;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            if (inputSession == null) {
                return false;
            }

            inputSession.setComposingText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean setSelection(int start, int end) {
            if (inputSession == null) {
                return false;
            }

            inputSession.setSelection(start, end);
            return true;
        }
    };
    private View imeContainer;

    /**
     * Create the root ViewGroup that will contain the ImeInterceptView and add
     * (or show) it to the current view hierarchy
     */
    private ImeInterceptView getImeView() {
        // Built once per opening: setImeVisible(false) clears imeView, so the next call inflates a
        // fresh container and adds it to the content parent again.
        if (imeView == null) {
            ViewGroup rootView = getWindow().getDecorView()
                    .findViewById(R.id.content_parent);

            imeContainer = ((LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.ime_intercept, rootView, false);
            // A tap on the container outside the editor closes it.
            imeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideIme();
                }
            });
            imeView = imeContainer
                    .findViewById(R.id.ime_intercept);
            imeView.setInterceptor(imeInterceptor);

            final int hintTextSize = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_hint_text_size);
            final int bodyTextSize = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_text_size);
            // The hint rests inside the empty field as a placeholder and moves above it once text
            // exists. Its resting pose is shifted down by the body text size plus the vertical
            // margin and scaled by body size over hint size. Example: a 12 px hint with 16 px body
            // text and an 8 px margin rests 24 px lower, at scale 16/12 ≈ 1.33 and half opacity.
            final int hintYOffset = bodyTextSize
                    + getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_text_vertical_margin);
            final int hintYOffsetIn = 0;
            final float hintScaleIn = (float) bodyTextSize / hintTextSize;
            final float hintAlphaIn = 0.5f;
            final int hintColorOffColor = getResources().getColor(
                    R.color.ime_editor_hint_text_color_unfocused);
            final int hintColorOnColor = getResources().getColor(
                    R.color.ime_editor_hint_text_color);
            final Interpolator defaultInterpolator = getHintInterpolator();

            hintView = imeContainer
                    .findViewById(R.id.hint);
            // Pivot at the top-left, so the hint scales outward from its corner rather than around
            // its centre.
            hintView.setPivotX(0);
            hintView.setPivotY(0);
            hintView.setAlpha(hintAlphaIn);
            hintView.setScaleX(hintScaleIn);
            hintView.setScaleY(hintScaleIn);
            hintView.setTranslationY(hintYOffset);

            editTextLength = 0;
            imeView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Animates only at the edges. Going from non-empty to empty, the hint returns
                    // to its placeholder pose and unfocused color. Going from empty to non-empty,
                    // it rises to offset 0 at full size and opacity and takes the focused color.
                    // Example: typing a into an empty field (0 to 1) moves it up; typing b next (1
                    // to 2) changes nothing. Durations are 5 ms, so the change is almost instant.
                    if (s.length() == 0 && editTextLength != 0) {
                        hintView.clearAnimation();
                        ViewPropertyAnimator anim = hintView
                                .animate()
                                .translationY(hintYOffset)
                                .scaleX(hintScaleIn)
                                .scaleY(hintScaleIn)
                                .alpha(hintAlphaIn)
                                .setDuration(5);
                        if (defaultInterpolator != null) {
                            anim.setInterpolator(defaultInterpolator);
                        }
                        animateTextColor(anim, hintView,
                                hintColorOffColor);
                    } else if (s.length() != 0 && editTextLength == 0) {
                        hintView.clearAnimation();
                        ViewPropertyAnimator anim = hintView
                                .animate()
                                .translationY(hintYOffsetIn)
                                .scaleX(1f)
                                .scaleY(1f)
                                .alpha(1f)
                                .setDuration(5);
                        if (defaultInterpolator != null) {
                            anim.setInterpolator(defaultInterpolator);
                        }
                        animateTextColor(anim, hintView,
                                hintColorOnColor);
                    }

                    // Recorded after the checks, so the next call compares against this edit's
                    // length.
                    editTextLength = s.length();
                }
            });

            rootView.addView(imeContainer);
        }
        return imeView;
    }

    /**
     * Returns no interpolator, so the hint animations keep the default one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator getHintInterpolator() {
            return null;
    }

    /**
     * Splits both colors into 8-bit red, green and blue and blends them linearly by the animation
     * fraction on every frame. Example: from 0x808080 to 0xFFFFFF at fraction 0.5, red is 0.5×255
     * + 0.5×128 = 191.5, truncated to 191 (0xBF). Adding Color.BLACK makes every result fully
     * opaque, dropping any alpha either color had. Frames are written to hintView, which is the
     * view both callers pass.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void animateTextColor(ViewPropertyAnimator animator, final TextView view, int toColor) {
        // Below KitKat the color jumps straight to the target without animating.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setTextColor(toColor);
            return;
        }
        final int toColorR = (toColor & 0x00ff0000) >> 16;
        final int toColorG = (toColor & 0x0000ff00) >> 8;
        final int toColorB = (toColor & 0x000000ff);
        final int fromColorR = (view.getCurrentTextColor() & 0x00ff0000) >> 16;
        final int fromColorG = (view.getCurrentTextColor() & 0x0000ff00) >> 8;
        final int fromColorB = (view.getCurrentTextColor() & 0x000000ff);

        animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float progress = animation.getAnimatedFraction();
                final float progressA = 1f - progress;

                final int r = (int) (progress * toColorR + progressA * fromColorR) & 255;
                final int g = (int) (progress * toColorG + progressA * fromColorG) & 255;
                final int b = (int) (progress * toColorB + progressA * fromColorB) & 255;

                hintView.setTextColor(Color.BLACK + (r << 16) + (g << 8) + b);
            }
        });
    }

    /**
     * Sets the media, headline, body and call-to-action views on the native ad view and fills in
     * the text, and only then calls setNativeAd. A missing body or call to action is hidden with
     * INVISIBLE, which keeps its space in the layout. The video callback only calls the base
     * handler.
     */
    private void populateNativeAdView(UnifiedNativeAd advancedAd, UnifiedNativeAdView adView) {

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(advancedAd.getHeadline());

        if (advancedAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(advancedAd.getBody());
        }

        if (advancedAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);

        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(advancedAd.getCallToAction());
        }

        // Sets the UnifiedNativeAd to the view.
        adView.setNativeAd(advancedAd);

        VideoController vc = advancedAd.getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Writes one string to the default preferences with apply, which returns before the disk write
     * is done. A null value marks a failed pairing: the method then calls
     * onSharedPreferenceChanged itself with a null key, which reopens the PIN dialog. Both
     * registerWithTv and fetchMacAddress call this from background threads.
     */
    private void savePreference(String key, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
        if (value == null) {
            onSharedPreferenceChanged(settingsPrefs, null);
        }
    }

    /**
     * Posts a SOAP envelope and waits for the status line. The body holds an element u:action in
     * namespace ns, with one child per map entry: the key becomes the tag and the value the text.
     * Example: action X_SendIRCC with IRCCCode C yields <u:X_SendIRCC
     * xmlns:u=ns><IRCCCode>C</IRCCCode></u:X_SendIRCC> and the header SOAPAction "ns#X_SendIRCC".
     */
    public static void sendSoapRequest(final String address, final String ns, final String action, final Map<String, String> params) throws IOException {
        final String soapAction = "\"" + ns + "#" + action + "\"";
        final StringBuilder allParams = new StringBuilder();

        allParams.append("<?xml version=\"1.0\"?>\r\n"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + "<s:Body>"
                + "<u:" + action + " xmlns:u=\"" + ns + "\">");

        // A null or empty map produces an action element with no children.
        if (params != null && params.size() > 0)

        {
            for (final Map.Entry<String, String> entry : params.entrySet())

            {
                allParams.append("<" + entry.getKey() + ">" + entry.getValue() + "</" + entry.getKey() + ">");
            }
        }

        allParams.append("</u:" + action + ">").append("</s:Body></s:Envelope>");
        final URL url = new URL(address);
        final HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setRequestMethod("POST");
        httpConn.setReadTimeout(7000);
        httpConn.setDoOutput(true);
        httpConn.addRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // The cookie stored by registerWithTv after pairing identifies this client to the TV.
        httpConn.setRequestProperty("Cookie", cookie);
        httpConn.addRequestProperty("SOAPAction", soapAction);
        // Content-Length counts the bytes in the platform default charset, the same bytes written
        // below.
        final byte[] b = allParams.toString().getBytes();
        httpConn.addRequestProperty("Content-Length", String.valueOf(b.length));
        httpConn.getOutputStream().write(b);
        // getResponseCode sends the request and blocks until a reply arrives or the 7 s read
        // timeout ends. The code is discarded, so an HTTP error status is not reported.
        httpConn.getResponseCode();
        httpConn.disconnect();
    }

    /**
     * If the connecting view is already current and no input intent is pending, only its displayed
     * state is refreshed. Otherwise the session is scheduled to go inactive one second later and
     * the reused fragment is shown. showRemote cancels that delay if it marks the session active
     * first.
     */
    private void showConnectingFragment(boolean withInputIntent) {
        if (currentFragment instanceof ConnectingFragment && !withInputIntent) {
            updateConnectingFragment();
        } else {
            if (connectingFragment == null) {
                connectingFragment = new ConnectingFragment();
            }
            sendInactiveMessageDelayed();
            showFragment(connectingFragment);
        }
    }

    /**
     * Opening builds the editor view, fills it with the provider's last known editor info and
     * text, restores the selection and raises the soft keyboard. The hint is visible only when the
     * editor info carries non-empty hint text. Closing hides the keyboard and saves the local text
     * and selection as the extracted text, so the next opening restores them. The container goes
     * transparent at once and is detached 5 ms later.
     */
    private void setImeVisible(boolean show) {
        imeActive = show;
        if (imeActive) {
            imeView = getImeView();

            ExtractedText extractedText = inputProvider.getExtractedText();
            EditorInfo editorInfo = inputProvider.getEditorInfo();
            imeView.setEditorInfo(editorInfo);

            if (extractedText != null) {
                imeView.setText(extractedText.text);
                imeView.setSelection(extractedText.selectionStart, extractedText.selectionEnd);
            }
            imeView.showKeyboard();

            if (editorInfo != null) {
                hintView.setText(editorInfo.hintText);
                if (!TextUtils.isEmpty(editorInfo.hintText)) {
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
            } else {
                hintView.setText("");
                hintView.setVisibility(View.GONE);
            }
        } else if (imeView != null) {
            imeView.hideKeyboard();
            imeView.setEditorInfo(null);

            ExtractedText extractedText = new ExtractedText();
            extractedText.text = imeView.getText();
            extractedText.selectionStart = imeView.getSelectionStart();
            extractedText.selectionEnd = imeView.getSelectionEnd();
            setExtractedText(extractedText);

            final View finalImeContainer = imeContainer;
            // The removal is posted so it runs after the current callbacks finish. The local copy
            // keeps hold of this container because a new opening may replace imeContainer first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) finalImeContainer.getParent()).removeView(finalImeContainer);
                }
            }, 5);

            imeContainer.setAlpha(0);
            imeView = null;
        }
    }

    /**
     * True only for a fragment that is attached, not being removed and still tied to an activity,
     * so updateState never reaches a fragment being torn down.
     */
    private boolean isFragmentActive(Fragment fragment) {
        return fragment != null
                && !fragment.isRemoving()
                && !fragment.isDetached()
                && fragment.getActivity() != null;
    }

    /**
     * Replaces any queued message with an inactive message one second out, which gives a quick
     * return to the remote time to cancel it.
     */
    private void sendInactiveMessageDelayed() {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Records the fragment before committing, so instanceof checks on currentFragment see the new
     * one at once even though the commit itself runs later.
     */
    private void showFragment(Fragment fragment) {
        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.commit();
    }

    /**
     * Sends one IRCC code by posting the X_SendIRCC SOAP action to the ircc path on deviceHost.
     * Each call starts a new thread, because network I/O may not run on the main thread. An
     * IOException is only printed.
     */
    private void sendIrccCode(final String irccCode) {
        final String url = String.format("http://%s%s", deviceHost, "/sony/ircc");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("IRCCCode", irccCode);

        new Thread(new Runnable() {
            public void run() {
                try {
                    sendSoapRequest(url, "urn:schemas-sony-com:service:IRCC:1", "X_SendIRCC", params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Skips updates whose title equals the last one set. If the action bar is absent, only
     * titleText changes.
     */
    private void setActionBarTitle(String title) {
        if (TextUtils.equals(title, titleText)) {
            return;
        }
        titleText = title;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * First step of the native ad fallback chain. A loaded ad is inflated into fl_adplaceholder,
     * replacing any earlier one. On failure, loadMediumNativeAd tries the next unit, which in turn
     * falls back to loadAllPricesNativeAd. Video starts muted and multiple images are requested.
     */
    private void loadHighNativeAd() {

        AdLoader.Builder builder =
                new AdLoader.Builder(this, getString(R.string.native_advanced_fs_high));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                FrameLayout adHolder = findViewById(R.id.fl_adplaceholder);

                UnifiedNativeAdView adView =
                        (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified_gto, null);

                populateNativeAdView(nativeAd, adView);

                adHolder.removeAllViews();
                adHolder.addView(adView);
            }
        });

        VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
        videoBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoBuilder.build();
        NativeAdOptions.Builder options = new NativeAdOptions.Builder();
        options.setVideoOptions(videoOptions);
        options.setRequestMultipleImages(true);
        NativeAdOptions adOptions = options.build();
        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Fall back to the medium ad unit.
                loadMediumNativeAd();
            }
        });

        AdLoader adLoader = builder.build();
        try {
            // Non-personalized consent adds the npa=1 network extra to the AdMob request, asking
            // for non-personalized ads; any other status sends a plain request.
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                Log.d("log_npa_native_high", extras.toString());
                AdRequest.Builder nativeRequest = new AdRequest.Builder();
                nativeRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adLoader.loadAd(nativeRequest.build());
                if (adLoader.isLoading()) {
                    Log.d("loading_native_high", "native_ads_high");
                }
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
                Log.d("log_pa_native_high", "pa_ad_high");
            }
        }catch (NullPointerException npe){
            npe.printStackTrace();}
    }

    /**
     * Maps a state to the UI. CONNECTED shows the remote and re-marks an active session.
     * DISCONNECTED forgets the device, clears input state, then shows the connecting view if
     * DeviceStore still returns a device and the device list otherwise. NO_CONNECTION and UNBOUND
     * only clear input state. Unknown values choose between the connecting view and the list the
     * same way. Only the cases that fall through refresh the connecting fragment and the title.
     */
    private void handleConnectionState(int connectionState) {
        switch (connectionState) {
            case STATE_CONNECTED:
                showRemote();
                if (sessionActive) {
                    sendActiveMessage();
                }
                break;
            case STATE_DISCONNECTED:
                sessionActive = false;
                clearSelectedDevice();
                resetInputState();
                if (DeviceStore.getDevice(this) != null) {
                    showConnectingFragment(false);
                } else {
                    showDeviceSelectFragment();
                }
                return;
            case STATE_NO_CONNECTION:
                sessionActive = false;
                resetInputState();
                break;
            case STATE_SERVICE_STARTING:
            case STATE_SERVICE_BOUND:
                break;
            case STATE_SERVICE_UNBOUND:
                sessionActive = false;
                resetInputState();
                break;
            default:
                if (DeviceStore.getDevice(this) != null) {
                    showConnectingFragment(false);
                } else {
                    showDeviceSelectFragment();
                }
                return;
        }

        if (currentFragment instanceof ConnectingFragment) {
            updateConnectingFragment();
        }
        updateActionBarTitle();
    }

    /**
     * Uses request code 1, the same as the storage request; onRequestPermissionsResult tells the
     * two apart by permission name.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordAudioPermission() {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    private void initDevicePicker() {
        devicePicker = new DevicePicker(this);
        devicePickerList = new DevicePickerListView(this);
    }

    /**
     * Shows at most one of the three preloaded interstitials, taking the first loaded in the order
     * primary, secondary, tertiary. After one is shown the other two are set to null, so the
     * all-non-null check fails on later back presses and no further interstitial appears while
     * these statics stay unchanged. If none is loaded yet, nothing changes and the next press
     * tries again.
     */
    private static void showReadyInterstitial() {
        if (SessionHolder.primaryInterstitial != null && SessionHolder.secondaryInterstitial != null && SessionHolder.tertiaryInterstitial != null) {
            if (SessionHolder.primaryInterstitial.isLoaded()) {
                SessionHolder.primaryInterstitial.show();
                SessionHolder.secondaryInterstitial = null;
            } else {
                if (!SessionHolder.secondaryInterstitial.isLoaded()) {
                    if (SessionHolder.tertiaryInterstitial.isLoaded()) {
                        SessionHolder.tertiaryInterstitial.show();
                        SessionHolder.primaryInterstitial = null;
                        SessionHolder.secondaryInterstitial = null;
                    }
                    return;
                }
                SessionHolder.secondaryInterstitial.show();
                SessionHolder.primaryInterstitial = null;
            }
            SessionHolder.tertiaryInterstitial = null;
        }
    }

    /**
     * Builds a fresh, non-cancelable PIN dialog each time and points pinField at its text box,
     * which registerWithTv reads. Both buttons send the registration with the typed PIN and close
     * the dialog. The dialog is shown only when no cookie is stored, so an already paired setup
     * skips the prompt.
     */
    private void showPairingDialog()
    {
        pairingDialog = new Dialog(this);
        pairingDialog.setContentView(R.layout.popup_authenticate);
        pairingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the soft keyboard up while the dialog is showing, for typing the PIN.
        pairingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Button ok = pairingDialog.findViewById(R.id.pairing_ok);
        Button cancel = pairingDialog.findViewById(R.id.pairing_cancel);
        pinField = pairingDialog.findViewById(R.id.pairing_pin);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerWithTv();
                pairingDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerWithTv();
                pairingDialog.dismiss();
            }
        });
        pairingDialog.setCancelable(false);
        if (getPreference("cookie") == null) {
            pairingDialog.show();
        }
    }

    /**
     * Without microphone permission this only asks for it; onRequestPermissionsResult calls back
     * here once permission is granted.
     */
    private void startVoiceInput() {
        if (!hasRecordAudioPermission()) {
            requestRecordAudioPermission();
        } else {
            inputSession.startVoice();
        }
    }

    /**
     * Picks the title in rising precedence: the default, then connected-to with the stored
     * device's name, then the select title while the device list shows, and on the connecting view
     * either connecting or connected-to according to the live state.
     */
    private void updateActionBarTitle() {
        String title = getString(R.string.action_bar_title_default);

        ConnectedDeviceInfo device = DeviceStore.getDevice(this);
        if (device != null) {
            title = getString(R.string.action_bar_title_connected_to, device.getName());
        }
        if (currentFragment instanceof DeviceSelectFragment) {
            title = getString(R.string.action_bar_title_select);
        }
        if (currentFragment instanceof ConnectingFragment) {
            if (getConnectionState() == STATE_CONNECTING) {
                title = getString(R.string.action_bar_title_connecting);
            } else if (getConnectionState() == STATE_CONNECTED) {
                ConnectedDeviceInfo deviceInfo = DeviceStore.getDevice(this);
                if (deviceInfo != null) {
                    title = getString(R.string.action_bar_title_connected_to,
                            deviceInfo.getName());
                }
            }
        }
        setActionBarTitle(title);
    }

    /**
     * Guarded by resumed and by the fragment's attachment, so updateState only reaches a live,
     * current connecting fragment.
     */
    private void updateConnectingFragment() {
        if (resumed && isFragmentActive(connectingFragment) && currentFragment instanceof ConnectingFragment) {
            connectingFragment.updateState(getConnectionState());
        }
    }

    /**
     * Forwards only real changes. Example: two CONNECTING callbacks in a row run
     * handleConnectionState once. Resetting lastConnectionState to 0 forces the next call through.
     */
    private void refreshConnectionState() {
        int state = getConnectionState();
        if (lastConnectionState != state) {
            lastConnectionState = state;
            handleConnectionState(state);
        }
    }

    /**
     * Cancels pairing on the service, resets both pairing-related fragments and goes back to the
     * direction-circle layout.
     */
    @Override
    public void onPairingCancelled() {
        if (service != null) {
            service.cancelPairing();
        }
        connectingFragment.reset();
        secondaryFragment.reset();
        dialpadLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        circleLayout.setVisibility(View.VISIBLE);
        mouseLayout.setVisibility(View.GONE);
    }

    /**
     * Called when the device list appears. It connects straight away only when discovery already
     * has a last device and a pairing cookie is stored, which skips the manual choice.
     */
    @Override
    public void onSelectDevice() {
        setActionBarTitle(getString(R.string.action_bar_title_select));
        Log.d("New Device", String.valueOf(DiscoveryCache.lastDevice));
        Log.d("New Device", String.valueOf(getPreference("cookie")));
        if (DiscoveryCache.lastDevice != null && getPreference("cookie") != null) {
            connectToSelectedDevice();
        }
    }

    @Override
    public void onNoWifi() {
        setActionBarTitle(getString(R.string.action_bar_title_no_wifi));
    }

    @Override
    public void onNoDevices() {
        setActionBarTitle(getString(R.string.action_bar_title_no_devices));
    }

    /**
     * Stores the choice first, because connectToSelectedDevice and later state checks read the
     * device back from DeviceStore.
     */
    @Override
    public void onDeviceSelected(ConnectedDeviceInfo device) {
        DeviceStore.setDevice(this, device);
        connectToSelectedDevice();
    }

    /**
     * Back leaves the screen directly only while connecting. Otherwise it shows a ready
     * interstitial, steps back from secret entry to the connecting view, re-evaluates the state on
     * the connecting view, or closes the editor, and brings the main panel back if it was hidden.
     * It then shows an exit dialog whose Quit button calls finish; requests from the EEA or of
     * unknown location get the consent variant.
     */
    @Override
    public void onBackPressed() {
            showReadyInterstitial();

            if (currentFragment instanceof SecondaryFragment) {
                showConnectingFragment(false);
            } else if (currentFragment instanceof ConnectingFragment) {
                if (getConnectionState() == STATE_CONNECTING) {
                    super.onBackPressed();
                } else {
                    handleConnectionState(getConnectionState());
                }

            } else if (inputSession != null) {
                if (imeView != null) {
                    hideIme();
                }
            }
            if (mainLayout.getVisibility() == View.INVISIBLE || mainLayout.getVisibility() == View.GONE) {
                mainLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            }
            // In the EEA variant, the negative button rates the app once rateUsState is 4;
            // otherwise it opens the consent screen, just like the positive button.
            if (inEeaOrUnknown)
            {
                AlertDialog.Builder gdprDialog;
                if(rateUsState == 4)
                {
                    gdprDialog = new AlertDialog.Builder(this, R.style.PickerDialogStyle);
                    gdprDialog.setTitle("Thank you for using \n\"Sony Android TV Remote\"");
                    gdprDialog.setMessage("Positive feedback helps us to improve User Experience")
                            .setPositiveButton("GDPR", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent terms = new Intent(RemoteActivity.this, Consent_activity.class);
                                    startActivity(terms);
                                }
                            })
                            .setNeutralButton("Quit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("Rate the App", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent rate = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(rate);

                                }
                            });
                } else
                {
                    gdprDialog = new AlertDialog.Builder(this, R.style.PickerDialogStyle);
                    gdprDialog.setTitle("Thank you for using \n\"Sony Android TV Remote\"");
                    gdprDialog.setMessage("Positive feedback helps us to improve User Experience")
                            .setPositiveButton("GDPR", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent terms = new Intent(RemoteActivity.this, Consent_activity.class);
                                    startActivity(terms);
                                }
                            })
                            .setNeutralButton("Quit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("GDPR", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent terms = new Intent(RemoteActivity.this, Consent_activity.class);
                                    startActivity(terms);
                                }
                            });
                }
                gdprDialog.create().show();
            }else {
                showExitDialog();}

            // The editor is closed even though a dialog is showing, and backPressedGuard is
            // cleared two seconds later.
            hideIme();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedGuard = false;
                }
            }, 2000);
    }

    /**
     * Exit dialog shown outside the EEA: More Apps opens a store search for the publisher and Quit
     * finishes the activity. When rateUsState is 4, a third button, Rate the App, opens the store
     * page for this package and Quit moves to the neutral slot.
     */
    private void showExitDialog() {
        AlertDialog.Builder moreApps;
        if (rateUsState == 4)
        {
            moreApps = new AlertDialog.Builder(this, R.style.PickerDialogStyle);
            moreApps.setTitle("Thank you for using \n\"Sony Android TV Remote\"");
            moreApps.setMessage("We have some more useful apps for you. You would love them\n\nPositive feedback helps us to improve User Experience")
                    .setPositiveButton("More Apps", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://search?q=pub:Sample Publisher");
                            Intent moreApps = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(moreApps);
                        }
                    })
                    .setNeutralButton("Quit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("Rate the App", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent rate = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(rate);
                        }
                    });

        } else
        {
            moreApps = new AlertDialog.Builder(this, R.style.PickerDialogStyle);
            moreApps.setTitle("Thank you for using \n\"Sony Android TV Remote\"");
            moreApps.setMessage("We have some more useful apps for you. You would love them\n\nPositive feedback helps us to improve User Experience")
                    .setPositiveButton("More Apps", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://search?q=pub:Sample Publisher");
                            Intent moreApps = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(moreApps);
                        }
                    })
                    .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
        moreApps.create().show();
    }

    /**
     * DiscoveryManager.init runs before super.onCreate, which can restore fragments, so the
     * Connect SDK is ready before any of them runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DiscoveryManager.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Sets up Universal Image Loader: the launcher icon as a loading placeholder, RGB_565
        // decoding, one cached size per image, weak memory caching and a disk cache of 1024 × 1024
        // × 50 = 52,428,800 bytes. Tasks run last-in first-out, so the newest request loads first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new WeakMemoryCache());
        config.diskCacheSize(1024 * 1024 * 50);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.defaultDisplayImageOptions(options);
        ImageLoader.getInstance().init(config.build());
        setContentView(R.layout.wifi_tv);

        SharedPreferences rateUs = getSharedPreferences("sony_rate_us", Context.MODE_PRIVATE);
        rateUsState = rateUs.getInt("sony_rate_us_id", 0);

        // After recreation the fragment manager can already hold a fragment in the content
        // container; reading it back keeps currentFragment in step with it.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        fragmentContainer = findViewById(R.id.fragmentandroid);
        consentInfo = ConsentInformation.getInstance(this);
        // The consent location decides which exit dialog onBackPressed shows. consentStatus,
        // copied from the logo screen, decides whether ad requests are non-personalized.
        inEeaOrUnknown = consentInfo.isRequestLocationInEeaOrUnknown();

        consentStatus = _LogoScreen.consentStatus;
        loadHighNativeAd();

        analytics = FirebaseAnalytics.getInstance(this);
        speechOrb = findViewById(R.id.mic_btn);
        speechOrb.setOnClickListener(micClickListener);
        trackpad = findViewById(R.id.trackpad);
        trackpad.setListener(trackpadListener);
        uiHandler = new Handler(Looper.getMainLooper());
        initDevicePicker();

        // Discovery starts with pairing on. releaseDevice then drops any device the static still
        // holds from an earlier instance, and the device list is shown first.
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().start();
        releaseDevice();
        new SessionTracker();

        showDeviceSelectFragment();
        permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        dialpadButton = findViewById(R.id.btn_dialpad2);
        mouseButton = findViewById(R.id.btn_mouse);
        mouseButton.setOnClickListener(mouseListener);
        dialpadButton.setOnClickListener(dialpadListener);
        circleLayout = findViewById(R.id.ll_circle);
        mainLayout = findViewById(R.id.llmain1);
        mouseLayout = findViewById(R.id.ll_mouse);
        dialpadLayout = findViewById(R.id.ll_dialpad);
        rightLayout = findViewById(R.id.ll_right);
        leftLayout = findViewById(R.id.ll_left);
        powerOffButton = findViewById(R.id.powerOff);
        channelUpButton = findViewById(R.id.channel_UP);
        channelDownButton = findViewById(R.id.channel_DOWN);
        okButton = findViewById(R.id.Ok);
        okUpButton = findViewById(R.id.Ok_Up);
        okLeftButton = findViewById(R.id.Ok_left);
        okRightButton = findViewById(R.id.Ok_right);
        backButton = findViewById(R.id.back_Button);
        okDownButton = findViewById(R.id.OK_Down);
        homeButton = findViewById(R.id.buttonHome);
        inputButton = findViewById(R.id.buttonInput);
        volumeUpButton = findViewById(R.id.volume_UP);
        volumeDownButton = findViewById(R.id.volume_DOWN);
        playButton = findViewById(R.id.play_Button);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        rewindButton = findViewById(R.id.freverse);
        forwardButton = findViewById(R.id.fforward);
        browseGalleryButton = findViewById(R.id.browse_gallery);
        allAppsButton = findViewById(R.id.all_apps);
        keyboardButton = findViewById(R.id.keyboard);
        numberButtons[0] = findViewById(R.id.button0);
        numberButtons[1] = findViewById(R.id.button1);
        numberButtons[2] = findViewById(R.id.button2);
        numberButtons[3] = findViewById(R.id.button3);
        numberButtons[4] = findViewById(R.id.button4);
        numberButtons[5] = findViewById(R.id.button5);
        numberButtons[6] = findViewById(R.id.button6);
        numberButtons[7] = findViewById(R.id.button7);
        numberButtons[8] = findViewById(R.id.button8);
        numberButtons[9] = findViewById(R.id.button9);
        muteCheckBox = findViewById(R.id.mute);
        // Refreshes the static mediaPlayer from whatever device the static still holds.
        setConnectedDevice(connectedDevice);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.DpadCenter);
            }
        });

        okUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Up);
            }
        });

        okLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Left);
            }
        });


        okRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Right);
            }
        });

        okDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Down);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Exit);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Home);
            }
        });

        numberButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num0);
            }
        });

        numberButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num1);
            }
        });


        numberButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num2);
            }
        });


        numberButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num3);
            }
        });

        numberButtons[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num4);
            }
        });

        numberButtons[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num5);
            }
        });

        numberButtons[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num6);
            }
        });


        numberButtons[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num7);
            }
        });


        numberButtons[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num8);
            }
        });

        numberButtons[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num9);
            }
        });

        channelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.ChannelUp);
            }
        });

        channelDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.ChannelDown);
            }
        });

        powerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (powerToggleCount % 2 == 0) {
                    sendKey(RemoteKey.PowerOff);
                } else {
                    sendKey(RemoteKey.WakeUp);
                }
                powerToggleCount++;
            }
        });


        inputButton.setOnClickListener(inputButtonListener);
        volumeUpButton.setOnTouchListener(volumeTouchListener);
        volumeDownButton.setOnTouchListener(volumeTouchListener);
        muteCheckBox.setOnClickListener(muteListener);
        playButton.setOnClickListener(playPauseListener);
        nextButton.setOnClickListener(nextListener);
        previousButton.setOnClickListener(previousListener);
        rewindButton.setOnClickListener(rewindListener);
        forwardButton.setOnClickListener(forwardListener);
        browseGalleryButton.setOnClickListener(browseGalleryListener);
        allAppsButton.setOnClickListener(allAppsListener);
        keyboardButton.setOnClickListener(keyboardListener);
        // If Wi-Fi is off at creation, the gallery button is disabled; nothing in this class
        // enables it again.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            browseGalleryButton.setEnabled(false);
        }
    }



    /**
     * Connects to the device at position 0 of the picker list, if there is one, with no pairing
     * type. Readiness, disconnection and failure arrive through deviceListener, and pickDevice
     * tells the picker the choice has been made.
     */
    public void connectFirstDevice() {
        if (devicePickerList.getCount() != 0) {
            connectedDevice = (ConnectableDevice) devicePickerList.getItemAtPosition(0);
            connectedDevice.addListener(deviceListener);
            connectedDevice.setPairingType(null);
            connectedDevice.connect();
            devicePicker.pickDevice(connectedDevice);
        }
    }
    /**
     * Collects the storage permissions not yet granted and requests them together under code 1;
     * when none is missing it opens the gallery at once. It returns true in both cases.
     */
    private boolean checkStoragePermissions() {
        missingPermissions = new ArrayList<>();
        // check all required dynamic permissions
        for (String permission : permissions) {
            permissionResult = ContextCompat.checkSelfPermission(this, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // check if there is some missing permission
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            // all permissions granted, open the gallery
            startActivity(new Intent(this, BrowseGallery.class));

        }
        return true;
    }

    /**
     * Dismisses both dialogs so they do not outlive the window, disconnects the Connect SDK device
     * and closes the editor, clearing inputProvider last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pairingDialog != null) {
            pairingDialog.cancel();
            pairingDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (connectedDevice != null) {
            connectedDevice.disconnect();
        }
        hideIme();
        inputProvider = null;
    }

    /**
     * Hardware volume keys are consumed even with no session, so this screen never changes the
     * phone's own volume. With a session up, they reach the TV as separate down and up events,
     * which lets a held key repeat.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (service != null && sessionActive) {
                    service.sendKey(keyCode, KeyEvent.ACTION_DOWN);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (service != null && sessionActive) {
                    service.sendKey(keyCode, KeyEvent.ACTION_UP);
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Releases what onResume and the buttons set up. It stops voice, schedules the inactive
     * message, unbinds the service, stops it unless DeviceStore.keepServiceAlive says to keep it,
     * unregisters the receiver registered in onResume, stops the trackpad and closes the editor.
     */
    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
        if (isVoiceActive()) {
            inputSession.stopVoice();
        }
        if (service != null) {
            sendInactiveMessageDelayed();
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
        }
        if (!DeviceStore.keepServiceAlive && serviceIntent != null) {
            stopService(serviceIntent);
        }
        unregisterReceiver(connectivityReceiver);

        trackpad.stop();
        hideIme();
    }

    /**
     * Handles both permission requests, which share code 1. For each entry, a denied microphone
     * shows a settings snackbar and a granted one starts voice. For other permissions, a grant at
     * the last position opens the gallery and logs it. Any denial, microphone included, then shows
     * a toast and stops the loop. Example: storage read and write both granted opens the gallery
     * at index 1; read denied toasts at index 0 and the write result is never checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] results) {
        for (int i = 0; i < permissions.length; i++) {
            if (requestCode != 1) {
                return;
            } if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                if (results[i] == PackageManager.PERMISSION_DENIED) {
                    showMicPermissionSnackbar();
                }
            } if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    startVoiceInput();
                }
            }
            else
            if (results[i] == PackageManager.PERMISSION_GRANTED && i == permissions.length - 1) {
                startActivity(new Intent(this, BrowseGallery.class));
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Gallery");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Casting_Streaming");
                analytics.logEvent("select_content", bundle);
            }if (results[i] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_toast), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
    /**
     * Registers the connectivity receiver and resets lastConnectionState to 0 so the next refresh
     * is handled. It marks the session active if a service exists. With no stored device and no
     * current fragment, it picks the screen from the current state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        lastConnectionState = 0;
        if (service != null) {
            sendActiveMessage();
        }

        if (!hasSelectedDevice() && currentFragment == null) {
            handleConnectionState(getConnectionState());
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A cleared key means the stored pairing cookie was rejected; ask for the PIN again.
        if (key == null) {
            // Any open PIN dialog is closed first. The new one is posted to the main looper
            // because savePreference can call this method from registerWithTv's background thread.
            pairingDialog.cancel();
            pairingDialog.dismiss();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showPairingDialog();
                }
            });
        }
    }

    /**
     * Registers this phone with the TV's access-control endpoint on a background thread, using the
     * PIN from pinField. The JSON-RPC actRegister request names the client after Build.MODEL and
     * asks for the WOL function. The PIN is sent as the Basic auth password with an empty user
     * name: PIN 1234 becomes :1234, encoded as OjEyMzQ=.
     */
    public void registerWithTv() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = String.format("http://%s%s", deviceHost, "/sony/accessControl");
                    String deviceName = Build.MODEL + "(ExampleTvRemote)";
                    String data = "{\"id\":13,\"method\":\"actRegister\",\"version\":\"1.0\",\"params\":[{\"clientid\":\"" + deviceName + "\",\"nickname\":\"" + deviceName + "\"},"
                            + "[{\"clientid\":\"" + deviceName + "\",\"value\":\"yes\",\"nickname\":\"" + deviceName + "\",\"function\":\"WOL\"}]]}";

                    HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setReadTimeout(7000);
                    urlConnection.setDoOutput(true);
                    urlConnection.addRequestProperty("Content-Type", "application/json");
                    String auth = ":" + pinField.getText().toString();
                    urlConnection.addRequestProperty(
                            "Authorization",
                            "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"),
                                    Base64.NO_WRAP));
                    urlConnection.addRequestProperty("Connection", "Close");
                    byte[] bytes = data.getBytes();
                    urlConnection.addRequestProperty("Content-Length", String.valueOf(bytes.length));
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(bytes);
                    outputStream.flush();

                    int responseCode = urlConnection.getResponseCode();
                    // A 500 reply ends the attempt with nothing stored and no new prompt.
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        urlConnection.disconnect();
                        return;
                    }

                    // Success is detected by the Set-Cookie header, and only the part before the
                    // first semicolon is kept. Example: auth=abc; Path=/ keeps auth=abc. The
                    // cookie is then saved, the dialog closed and the rate-us preference set to 4.
                    // A reply without the header stores null, which reopens the PIN dialog.
                    cookie = urlConnection.getHeaderField("Set-Cookie");
                    if (cookie != null) {
                        int index = cookie.indexOf(';');
                        cookie = cookie.substring(0, index);
                        savePreference("cookie", cookie);
                        pairingDialog.dismiss();
                        SharedPreferences rateUs = getSharedPreferences("sony_rate_us",MODE_PRIVATE);
                        SharedPreferences.Editor editor = rateUs.edit();
                        editor.putInt("sony_rate_us_id",4);
                        editor.apply();

                    } else {
                        savePreference("cookie", null);
                    }
                    urlConnection.disconnect();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Drops the cached editor state so the next opening starts empty, and asks the service to
     * clear its side as well.
     */
    public void resetInputState() {
        extractedText = null;
        editorInfo = null;
        if (service != null) {
            service.clearIme();
        }
    }

    public void clearSelectedDevice() {
        DeviceStore.setDevice(this.getApplicationContext(), null);
    }

    /**
     * Asks the TV's system service for getSystemSupportedFunction and takes the value of the first
     * entry of the first result array, shaped like result:[[{value:…}]], as the MAC address. It is
     * saved under MacAddress. Because this runs on its own thread, connectToSelectedDevice reads
     * the preference right after starting it and normally sees the value from an earlier
     * connection.
     */
    public void fetchMacAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = String.format("http://%s%s", deviceHost, "/sony/system");
                    HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
                    connection.setRequestMethod("POST");
                    connection.setReadTimeout(7000);
                    connection.setDoOutput(true);
                    connection.addRequestProperty("Content-Type", "application/json");
                    connection.addRequestProperty("Connection", "Close");
                    byte[] bytes = "{\"id\":3,\"method\":\"getSystemSupportedFunction\",\"version\":\"1.0\",\"params\":[]}".getBytes();
                    connection.addRequestProperty("Content-Length", String.valueOf(bytes.length));
                    OutputStream output = connection.getOutputStream();

                    output.write(bytes);
                    output.flush();

                    int responseCode = connection.getResponseCode();

                    // A non-200 reply, an I/O error or JSON of another shape leaves the cached
                    // address unchanged.
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;

                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        JSONObject jsonObj = new JSONObject(stringBuilder.toString());
                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                        System.out.println("*****JARRAY*****" + jsonArray.length());
                        JSONArray jsonArray1 = jsonArray.getJSONArray(0);
                        JSONObject information = jsonArray1.getJSONObject(0);
                        macAddress = information.get("value").toString();
                        savePreference("MacAddress", macAddress);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    /**
     * While BOUND, returns the live session state instead of the stored field. If BOUND but no
     * service object exists, it writes UNBOUND back to the field, so later calls skip the lookup.
     * A session state outside the four known ones also reads as UNBOUND, without changing the
     * field.
     */
    public int getConnectionState() {
        if (connectionState == STATE_SERVICE_BOUND) {
            if (service == null) {
                return connectionState = STATE_SERVICE_UNBOUND;
            } else {
                switch (service.getState()) {
                    case CONNECTED:
                        return STATE_CONNECTED;
                    case CONNECTING:
                        return STATE_CONNECTING;
                    case DISCONNECTED:
                        return STATE_DISCONNECTED;
                    case NO_CONNECTION:
                        return STATE_NO_CONNECTION;
                    default:
                        return STATE_SERVICE_UNBOUND;
                }
            }
        }
        return connectionState;
    }

    public boolean hasSelectedDevice() {
        return DeviceStore.getDevice(this) != null;
    }

    /**
     * Unless the activity is finishing, disconnects and forgets the static Connect SDK device and
     * removes this activity's listener; with no device it runs getMediaDevices instead.
     */
    public void releaseDevice() {
        if (!isFinishing()) {
            if (connectedDevice != null) {
                if (connectedDevice.isConnected()) {
                    connectedDevice.disconnect();
                }
                connectedDevice.removeListener(deviceListener);
                connectedDevice = null;
            } else {
                getMediaDevices();
            }
        }

    }

    public void hideIme() {
        setImeVisible(false);
    }

    /**
     * Connection sequence for the stored device. It derives deviceHost, starts the MAC lookup,
     * hides the fragment container and wakes the TV if a MAC is already cached. It then prepares
     * the PIN dialog, shown only without a stored cookie, and sends a registration. Finally it
     * restarts Connect SDK discovery and drops any old device.
     */
    public void connectToSelectedDevice() {
        DeviceStore.getDevice(this);
        deviceHost = DeviceAddress.inetAddress.getHostAddress();
        fetchMacAddress();
        fragmentContainer.setVisibility(View.GONE);
        macAddress = getPreference("MacAddress");
        if (macAddress != null) {
            wakeUpTv();
        }
        showPairingDialog();
        // This registration runs before the user can type, using the new dialog's initial field
        // content; a reply without a cookie reopens the prompt through savePreference.
        registerWithTv();
        initDevicePicker();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().start();
        releaseDevice();
        new SessionTracker();
    }

    /**
     * Filters the Connect SDK's compatible devices down to those with any media-control
     * capability, logging each device it sees; the order follows the map's iteration.
     */
    public List<ConnectableDevice> getMediaDevices() {

        List<ConnectableDevice> mediaPlayers = new ArrayList<>();
        Map<String, ConnectableDevice> deviceMap = DiscoveryManager.getInstance().getCompatibleDevices();
        for (ConnectableDevice device : deviceMap.values()) {
            Log.d("Kalvo", device.toString());
            if (device.hasAnyCapability(MediaControl.Capabilities)) {
                mediaPlayers.add(device);
            }
        }
        return mediaPlayers;
    }

    public boolean isVoiceActive() {
        return inputSession != null && inputSession.isVoiceActive();
    }

    /**
     * Returns null when the key is absent; callers read a null cookie as not paired and a null
     * MacAddress as unknown.
     */
    public String getPreference(String key) {
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return settingsPrefs.getString(key, null);
    }

    /**
     * Last ad unit in the chain. Its failure handler does nothing, so a failed load leaves the
     * placeholder as it was.
     */
    public void loadAllPricesNativeAd() {

        AdLoader.Builder builder =
                new AdLoader.Builder(this, getString(R.string.native_advanced_fs_all_prices));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                FrameLayout adHolder = findViewById(R.id.fl_adplaceholder);

                UnifiedNativeAdView adView =
                        (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified_gto, null);

                populateNativeAdView(nativeAd, adView);

                adHolder.removeAllViews();
                adHolder.addView(adView);
            }
        });

        VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
        videoBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoBuilder.build();
        NativeAdOptions.Builder options = new NativeAdOptions.Builder();
        options.setVideoOptions(videoOptions);
        options.setRequestMultipleImages(true);
        NativeAdOptions adOptions = options.build();
        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        AdLoader adLoader = builder.build();
        try {
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                Log.d("log_npa_native_all", extras.toString());
                AdRequest.Builder nativeRequest = new AdRequest.Builder();
                nativeRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adLoader.loadAd(nativeRequest.build());
                if (adLoader.isLoading()) {
                    Log.d("loading_native_all", "native_all");}
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
                Log.d("log_pa_native_all", "pa_ad_all");
            }
        }catch (NullPointerException npe){
            npe.printStackTrace(); }
    }

    /**
     * Middle step of the chain: same request and rendering as the high unit, falling back to the
     * all-prices unit on failure.
     */
    public void loadMediumNativeAd() {

        AdLoader.Builder builder =
                new AdLoader.Builder(this, getString(R.string.native_advanced_fs_medium));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                FrameLayout adHolder = findViewById(R.id.fl_adplaceholder);

                UnifiedNativeAdView adView =
                        (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified_gto, null);

                populateNativeAdView(nativeAd, adView);
                adHolder.removeAllViews();
                adHolder.addView(adView);
            }
        });

        VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
        videoBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoBuilder.build();
        NativeAdOptions.Builder options = new NativeAdOptions.Builder();
        options.setVideoOptions(videoOptions);
        options.setRequestMultipleImages(true);
        NativeAdOptions adOptions = options.build();
        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadAllPricesNativeAd();
            }
        });

        AdLoader adLoader = builder.build();
        try {
            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                Log.d("npa_native_ads_medium", extras.toString());
                AdRequest.Builder nativeRequest = new AdRequest.Builder();
                nativeRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adLoader.loadAd(nativeRequest.build());
                if (adLoader.isLoading()) {
                    Log.d("native_ads_medium", "native_medium");
                }
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
                Log.d("log_pa_native_medium", "pa_ad_medium");
            }
        }catch (NullPointerException npe){
            npe.printStackTrace();
       }
    }

    /**
     * Points the user to the app's system settings page after the microphone is denied, where the
     * permission can be granted by hand. The snackbar text's line limit comes from an integer
     * resource.
     */
    public void showMicPermissionSnackbar() {

        View anchor = rootView != null ? rootView : findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(anchor, R.string.permission_mic_hint_text, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.permission_mic_snackbar_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        final TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(getResources().getInteger(R.integer.mic_snackbar_max_lines));
        snackbar.show();
    }

    public void showIme() {
        setImeVisible(true);
    }

    public void startSpeechOrb() {
        speechOrb.showListening();
    }

    /**
     * Starting the service before binding keeps it running after onPause unbinds, until
     * stopService is called; binding is skipped if already bound. The state moves to STARTING only
     * while no binder has arrived, and the refresh shows that state.
     */
    public void startClientService() {
        serviceIntent = new Intent(this, ClientListenerService.class);
        startService(serviceIntent);
        if (!serviceBound) {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (service == null) {
            connectionState = STATE_SERVICE_STARTING;
        }
        refreshConnectionState();
    }

    public void stopVoice() {
        if (inputSession != null) {
            inputSession.stopVoice();
        }
    }

    public void stopSpeechOrb() {
        speechOrb.showIdle();
    }

    public void toggleIme() {
        setImeVisible(!imeActive);
    }

    /**
     * Toggles voice capture and logs only when starting. Without an input session the press is
     * ignored.
     */
    public void onMicClicked() {
        if (inputSession == null) {
            return;
        }
        if (inputSession.isVoiceActive()) {
            stopVoice();
        } else {
            startVoiceInput();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Google Voice Search");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Speech_mic");
            analytics.logEvent("select_content", bundle);
        }
    }

    /**
     * Tries two wake paths: the WakeUp IRCC key over HTTP, and a Wake-on-LAN packet to the cached
     * MAC on a separate thread.
     */
    public void wakeUpTv() {
        sendKey(RemoteKey.WakeUp);
        new Thread(new Runnable() {
            public void run() {
                try {
                    IrccClient.sendWakeOnLan(macAddress);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setExtractedText(ExtractedText extractedText) {
        this.extractedText = extractedText;
    }

    /**
     * Every on-screen key goes through here; the RemoteKey supplies the IRCC code.
     */
    public void sendKey(RemoteKey remoteKey) {
        sendIrccCode(remoteKey.getCode());
    }

    public void setInputSession(InputSession session) {
        inputSession = session;
    }

    /**
     * Passes the pairing secret typed in the secondary fragment to the service, resets that
     * fragment and refreshes, moving on once the service reports its new state.
     */
    @Override
    public void onSecretEntered(String secret) {
        if (service != null) {
            service.sendSecret(secret);
        }
        secondaryFragment.reset();
        refreshConnectionState();
    }

    @Override
    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    @Override
    public ExtractedText getExtractedText() {
        return extractedText;
    }

    /**
     * Completions that arrive while the editor is closed are dropped.
     */
    public void showCompletions(CompletionInfo[] completions) {
        if (imeView != null) {
            imeView.setCompletions(completions);
        }
    }

    public void setSoundLevel(int soundLevel) {
        speechOrb.setSoundLevel(soundLevel);
    }

    /**
     * Detaches the listener from the static device and drops it; the argument is not used.
     */
    void handleDeviceDisconnected(ConnectableDevice device) {
        connectedDevice.removeListener(deviceListener);
        connectedDevice = null;
    }

    /**
     * Shows a toast when the callback carried a device, then disconnects and drops the static one.
     */
    void handleConnectionFailed(ConnectableDevice device) {
        if (device != null) {
            Toast.makeText(getApplicationContext(), "Failed to Connected", Toast.LENGTH_SHORT).show();
        }
        if (connectedDevice != null) {
            connectedDevice.removeListener(deviceListener);
            connectedDevice.disconnect();
            connectedDevice = null;
        }
    }

    void handleDeviceReady(ConnectableDevice device) {
        setConnectedDevice(device);
    }

    /**
     * Keeps the static device and its MediaPlayer capability in step; null clears both.
     */
    public void setConnectedDevice(ConnectableDevice device) {
        connectedDevice = device;
        if (device == null) {
            mediaPlayer = null;
        } else {
            mediaPlayer = connectedDevice.getCapability(MediaPlayer.class);
        }
    }

    /**
     * Static accessor for other screens; it returns null when no device is set.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

}
