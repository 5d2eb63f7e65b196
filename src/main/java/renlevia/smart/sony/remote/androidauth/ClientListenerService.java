/*
 * Bound service that owns at most one ClientSession to the stored TV. connect() opens the session
 * on a new thread, and the session reports back through onMessage and onClosed. Whatever thread
 * those run on, every result is posted through mainHandler, so deliver() changes the state and
 * calls the Callback on the main thread in posting order. The field, selection and composing
 * fields mirror the TV's text field: each InputSession edit changes them under the field lock, and
 * changed() sends the whole text with its selection. Voice runs a recording thread that streams
 * Base64 PCM for as long as voiceActive stays true.
 */
package renlevia.smart.sony.remote.androidauth;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import java.util.Map;
import java.util.UUID;

import core.remote.tv.client.device.ConnectedDeviceInfo;
import core.remote.tv.client.session.ClientSession;
import core.remote.tv.client.store.DeviceStore;

/**
 * Runs the remote session with the selected TV and reports it to its Callback on the main thread.
 * It keeps a copy of the TV's text field: each keyboard edit changes the copy and sends it.
 */
public class ClientListenerService extends Service implements InputSession, ClientSession.Listener {
    /**
     * Codes passed to onConnectFailed. UNREACHABLE means open() threw. REFUSED means the session
     * closed with a cause before reaching CONNECTED. NO_DEVICE means DeviceStore had no device.
     */
    public static final int ERROR_UNREACHABLE = 1;
    public static final int ERROR_REFUSED = 2;
    public static final int ERROR_NO_DEVICE = 3;
    /**
     * Recording rate in Hz for the mono 16-bit microphone stream; record() also sizes its buffer
     * from it.
     */
    static final int SAMPLE_RATE = 16000;

    /**
     * NO_CONNECTION is the start state and the state after a lost or failed connection;
     * DISCONNECTED only follows a close without a cause.
     */
    public enum State {
        CONNECTED, CONNECTING, DISCONNECTED, NO_CONNECTION
    }

    /**
     * Every method runs on the main thread, and only while a callback is set; onServiceStopped
     * comes from onDestroy.
     */
    public interface Callback {
        void onConnected(ClientSession session);

        void onConnecting(ClientSession session);

        void onStateChanged(ClientSession session);

        void onDisconnected(ClientSession session);

        void onConnectionLost(ClientSession session);

        void onHideIme(ClientSession session);

        void onPairingRequired(ClientSession session);

        void onVoiceStarted(ClientSession session);

        void onVoiceStopped(ClientSession session);

        void onStatus(ClientSession session, ClientStatus status);

        void onError(ClientSession session, int error);

        void onException(ClientSession session, Exception e);

        void onShowIme(ClientSession session, EditorInfo editorInfo, boolean restarting, ExtractedText extractedText);

        void onData(ClientSession session, String packageName, Map<String, String> serverHeaders, byte[] data);

        void onModeChanged(ClientSession session, boolean mode);

        void onCompletionInfo(ClientSession session, CompletionInfo[] completionInfos);

        void onCommand(ClientSession session, int keyCode, Bundle extras);

        void onConnectFailed(ClientSession session, int errorCode);

        void onVoiceSoundLevel(ClientSession session, int soundLevel);

        void onServiceStopped();
    }

    /**
     * Returned from onBind, so a client in the same process can call getService() and use the
     * service directly.
     */
    public class LocalBinder extends Binder {
        public ClientListenerService getService() {
            return ClientListenerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * All Callback calls go through this handler, so they run on the main thread in the order they
     * were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only from code run on the main thread: posted runnables and onDestroy.
     */
    private Callback callback;
    /**
     * Written by connect() and by deliver(); connect() reads it to refuse a second open while one
     * is open or opening.
     */
    private volatile State state = State.NO_CONNECTION;
    /**
     * The current session; the opening thread and onClosed compare against it to drop reports from
     * a session that has since been replaced or closed.
     */
    private volatile ClientSession session;
    /**
     * Loop condition of the recording thread; clearing it from any thread ends the loop after the
     * current read.
     */
    private volatile boolean voiceActive;

    /**
     * Local copy of the TV's text field. Its monitor also guards the selection, composing and
     * batch fields below, so every edit and query holds it.
     */
    private final StringBuilder field = new StringBuilder();
    /**
     * Selection in field as char indices; equal start and end mean a plain caret.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Composing region set by setComposingText or setComposingRegion. -1 in both means there is
     * none, and replace() then writes over the selection.
     */
    private int composingStart = -1;
    private int composingEnd = -1;
    /**
     * Depth of nested beginBatchEdit calls. While it is above zero, changed() sends nothing, and
     * the last endBatchEdit sends once.
     */
    private int batchDepth;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops the recording loop. The session is closed and dropped before the
        // callback hears that the service stopped.
        voiceActive = false;
        if (session != null) {
            session.close();
            session = null;
        }
        if (callback != null) {
            callback.onServiceStopped();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    /** Opens a session with the selected TV, unless one is open or opening. */
    public void connect() {
        // A call while the session is opening or open is ignored; from NO_CONNECTION or
        // DISCONNECTED, a new session is made.
        if (state == State.CONNECTED || state == State.CONNECTING) {
            return;
        }
        ConnectedDeviceInfo device = DeviceStore.getDevice(this);
        // No stored TV: the failure is reported through the main thread with ERROR_NO_DEVICE, and
        // no session is created.
        if (device == null) {
            state = State.NO_CONNECTION;
            report(null, Event.CONNECT_FAILED, ERROR_NO_DEVICE);
            return;
        }
        // clientId() returns the same stored id on every connect after the first.
        final ClientSession opening = new ClientSession(device.getAddress(), clientId(), this);
        // Stored before open() starts, so onClosed and the check below can tell this session from
        // a later one.
        session = opening;
        state = State.CONNECTING;
        report(opening, Event.CONNECTING, 0);
        // open() runs on a new thread, off the main thread. Success is not reported here; it
        // arrives later as a CONNECTED message in onMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    opening.open();
                } catch (ClientSession.SessionException e) {
                    // Reports only if this session is still current. The CONNECT_FAILED event sets
                    // the state to NO_CONNECTION, so connect() works again.
                    if (session == opening) {
                        report(opening, Event.CONNECT_FAILED, ERROR_UNREACHABLE);
                    }
                }
            }
        }).start();
    }

    /**
     * Created once from a random UUID and kept in the default SharedPreferences under
     * session_client_id. apply() writes it in the background, and later calls read it back.
     */
    private String clientId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String id = prefs.getString("session_client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("session_client_id", id).apply();
        }
        return id;
    }

    @Override
    public void onMessage(ClientSession from, String kind, String[] args) {
        switch (kind) {
            case "PAIR":
                report(from, Event.PAIRING_REQUIRED, 0);
                break;
            case "CONNECTED":
                report(from, Event.CONNECTED, 0);
                break;
            case "ERROR":
                // The first argument is the TV's error number, passed unchanged to onError; a
                // non-numeric value throws NumberFormatException here.
                report(from, Event.ERROR, Integer.parseInt(args[0]));
                break;
            case "STATUS":
                // Only the exact word ready gives a ready status; any other first argument reports
                // not ready.
                report(from, new ClientStatus("ready".equals(args[0])));
                break;
            case "SHOW_IME":
                showIme(from, args);
                break;
            case "HIDE_IME":
                report(from, Event.HIDE_IME, 0);
                break;
            case "COMPLETIONS":
                // Each completion gets its list position as both id and position; e.g. args [a, b]
                // give (0, 0, a) and (1, 1, b).
                CompletionInfo[] completions = new CompletionInfo[args.length];
                for (int i = 0; i < args.length; i++) {
                    completions[i] = new CompletionInfo(i, i, args[i]);
                }
                report(from, completions);
                break;
            case "VOICE_STARTED":
                report(from, Event.VOICE_STARTED, 0);
                break;
            case "VOICE_STOPPED":
                // Cleared before reporting, so the recording loop also ends when the stop comes
                // from the TV.
                voiceActive = false;
                report(from, Event.VOICE_STOPPED, 0);
                break;
            default:
                // Unknown kinds are not dropped: they reach onException as a SessionException that
                // names the kind.
                report(from, new ClientSession.SessionException("Unknown message " + kind, null));
        }
    }

    @Override
    public void onClosed(final ClientSession from, final ClientSession.SessionException cause) {
        // Closes from a session that is no longer current are ignored, so an old session cannot
        // reset a newer one.
        if (session != from) {
            return;
        }
        // Clearing both here, before the post, stops recording and turns send() into a no-op
        // before the report is delivered.
        voiceActive = false;
        session = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // No cause means an orderly close. With a cause, the state, read on the main
                // thread before deliver changes it, tells a dropped connection from one that never
                // reached CONNECTED.
                if (cause == null) {
                    deliver(from, Event.DISCONNECTED, 0);
                } else if (state == State.CONNECTED) {
                    deliver(from, Event.CONNECTION_LOST, 0);
                } else {
                    deliver(from, Event.CONNECT_FAILED, ERROR_REFUSED);
                }
            }
        });
    }

    /** SHOW_IME inputType imeOptions hint text selectionStart selectionEnd */
    private void showIme(final ClientSession from, String[] args) {
        // The TV's text replaces the copy, the selection is clamped to the new length and
        // composing is dropped; e.g. text abc with selection 2, 9 becomes 2, 3.
        final EditorInfo info = new EditorInfo();
        info.inputType = Integer.parseInt(args[0]);
        info.imeOptions = Integer.parseInt(args[1]);
        info.hintText = args[2];
        final ExtractedText text = new ExtractedText();
        // The snapshot in text is taken under the lock, so the keyboard starts from exactly this
        // state even if edits happen before the post runs.
        synchronized (field) {
            field.replace(0, field.length(), args[3]);
            selectionStart = clamp(Integer.parseInt(args[4]));
            selectionEnd = clamp(Integer.parseInt(args[5]));
            composingStart = composingEnd = -1;
            text.text = field.toString();
            text.selectionStart = selectionStart;
            text.selectionEnd = selectionEnd;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // restarting is always false here; the keyboard gets the TV's field as its
                // starting text.
                callback.onShowIme(from, info, false, text);
            }
        });
    }

    /** What the session reports; the first five change its state, and onStateChanged follows them. */
    private enum Event {
        /**
         * CONNECTION_LOST and CONNECT_FAILED both return to NO_CONNECTION, which lets connect()
         * run again.
         */
        CONNECTING(State.CONNECTING), CONNECTED(State.CONNECTED), DISCONNECTED(State.DISCONNECTED),
        CONNECTION_LOST(State.NO_CONNECTION), CONNECT_FAILED(State.NO_CONNECTION), PAIRING_REQUIRED(null), ERROR(null),
        HIDE_IME(null), VOICE_STARTED(null), VOICE_STOPPED(null), SOUND_LEVEL(null);

        /** The state the event leaves the service in; null where the state stays. */
        final State state;

        Event(State state) {
            this.state = state;
        }
    }

    /**
     * Posts rather than delivers, so any thread may call this, and deliver's state change happens
     * on the main thread in posting order.
     */
    private void report(final ClientSession from, final Event event, final int value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(from, event, value);
            }
        });
    }

    /** On the main thread: the event's change of state, then its report, if anyone listens. */
    private void deliver(ClientSession from, Event event, int value) {
        // The state changes even with no callback set, so getState() follows events while nothing
        // listens.
        if (event.state != null) {
            state = event.state;
        }
        if (callback == null) {
            return;
        }
        switch (event) {
            case CONNECTING:
                callback.onConnecting(from);
                break;
            case CONNECTED:
                callback.onConnected(from);
                break;
            case DISCONNECTED:
                callback.onDisconnected(from);
                break;
            case CONNECTION_LOST:
                callback.onConnectionLost(from);
                break;
            case CONNECT_FAILED:
                callback.onConnectFailed(from, value);
                break;
            case PAIRING_REQUIRED:
                callback.onPairingRequired(from);
                break;
            case ERROR:
                callback.onError(from, value);
                break;
            case HIDE_IME:
                callback.onHideIme(from);
                break;
            case VOICE_STARTED:
                callback.onVoiceStarted(from);
                break;
            case VOICE_STOPPED:
                callback.onVoiceStopped(from);
                break;
            case SOUND_LEVEL:
                callback.onVoiceSoundLevel(from, value);
                break;
        }
        // Comes after the specific callback; e.g. a listener sees onConnected and then
        // onStateChanged, with getState() already CONNECTED.
        if (event.state != null) {
            callback.onStateChanged(from);
        }
    }

    /**
     * These three overloads carry data that does not change the state; they go through post(), so
     * they are skipped if no callback is set by the time they run.
     */
    private void report(final ClientSession from, final ClientStatus status) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(from, status);
            }
        });
    }

    private void report(final ClientSession from, final CompletionInfo[] completions) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCompletionInfo(from, completions);
            }
        });
    }

    private void report(final ClientSession from, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onException(from, e);
            }
        });
    }

    /** Runs the report on the main thread, if anyone listens by then. */
    private void post(final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    report.run();
                }
            }
        });
    }

    private void send(String kind, String... args) {
        // session is read once into a local, so a concurrent onClosed that nulls it cannot cause a
        // null call; with no session the message is dropped.
        ClientSession current = session;
        if (current != null) {
            current.send(kind, args);
        }
    }

    public void sendSecret(String secret) {
        // Sent as a single SECRET argument; without a current session nothing happens.
        send("SECRET", secret);
    }

    public void cancelPairing() {
        // Does nothing when no session is current.
        ClientSession current = session;
        if (current != null) {
            current.closeAfter("CANCEL");
        }
    }

    /** Tells the TV whether the remote is in front. */
    public void setActive(boolean active) {
        send("ACTIVE", active ? "1" : "0");
    }

    @Override
    public void sendKey(int keyCode, int action) {
        // Both numbers go as decimal strings; e.g. keyCode 19 with action 0 sends KEY 19 0.
        send("KEY", String.valueOf(keyCode), String.valueOf(action));
    }

    /** Forgets the TV's text field. */
    public void clearIme() {
        // Resets the copy without telling the TV. This includes any open batch, so a later
        // unmatched endBatchEdit sends nothing.
        synchronized (field) {
            field.setLength(0);
            selectionStart = selectionEnd = 0;
            composingStart = composingEnd = -1;
            batchDepth = 0;
        }
    }

    // Voice: the microphone's audio goes to the TV as it is recorded.

    @Override
    public void startVoice() {
        // Needs a current session, and a second start is ignored while recording.
        if (session == null || voiceActive) {
            return;
        }
        // Set before the thread starts, so the recording loop does not exit on its first check.
        voiceActive = true;
        send("VOICE_START");
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }).start();
    }

    private void record() {
        // The buffer holds at least SAMPLE_RATE / 5 = 3200 bytes, i.e. 1600 16-bit samples or a
        // tenth of a second; the platform minimum wins if larger.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        try {
            recorder.startRecording();
            byte[] buffer = new byte[size];
            // Each pass sends one read's worth of audio and its level, until voiceActive is
            // cleared or read returns an error.
            while (voiceActive) {
                int read = recorder.read(buffer, 0, buffer.length);
                // A negative count is an AudioRecord error code, so recording stops instead of
                // sending it.
                if (read < 0) {
                    break;
                }
                if (read > 0) {
                    send("AUDIO", Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP));
                    // The level is computed over the same bytes just sent.
                    report(session, Event.SOUND_LEVEL, soundLevel(buffer, read));
                }
            }
            recorder.stop();
        } finally {
            // Runs even if startRecording or read throws, so the recorder is always released.
            recorder.release();
        }
    }

    /** The loudness of 16-bit little-endian samples, 0 to 100. */
    static int soundLevel(byte[] pcm, int length) {
        double sum = 0;
        // An odd trailing byte is ignored.
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            // Low byte unsigned, high byte signed; e.g. bytes 0x00, 0x80 give -32768.
            short sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        // The RMS of the samples as a percent of full scale: a steady amplitude of 16384 gives 50.
        // The result is capped at 100, and empty input gives 0.
        return samples == 0 ? 0 : (int) Math.min(100, 100 * Math.sqrt(sum / samples) / Short.MAX_VALUE);
    }

    @Override
    public void stopVoice() {
        // Only the first stop sends VOICE_STOP; the recording thread sees the cleared flag and
        // ends.
        if (voiceActive) {
            voiceActive = false;
            send("VOICE_STOP");
        }
    }

    @Override
    public boolean isVoiceActive() {
        return voiceActive;
    }

    // The keyboard: edits of the copy of the TV's field.

    private int clamp(int index) {
        // Limits an index to 0..field.length(), so out-of-range values from the TV or keyboard
        // cannot make StringBuilder throw; callers hold the field lock.
        return Math.max(0, Math.min(index, field.length()));
    }

    /** Sends the field to the TV, once no batch edit is open. */
    private void changed() {
        // Callers hold the field lock, so the text and selection sent match each other.
        if (batchDepth == 0) {
            send("TEXT", field.toString(), String.valueOf(selectionStart), String.valueOf(selectionEnd));
        }
    }

    /** Puts text in place of the composing region, or else of the selection. */
    private void replace(CharSequence text, int newCursorPosition, boolean composing) {
        synchronized (field) {
            // A composing region, when set, takes priority over the selection, so repeated
            // setComposingText rewrites the same word.
            int start = composingStart >= 0 ? composingStart : selectionStart;
            int end = composingStart >= 0 ? composingEnd : selectionEnd;
            field.replace(start, end, text.toString());
            // newCursorPosition works as in InputConnection: above 0 it counts from the end of the
            // new text, otherwise from its start. E.g. start 3 and text ab put the cursor at 5
            // with position 1, or at 3 with position 0.
            int cursor = newCursorPosition > 0 ? start + text.length() + newCursorPosition - 1 : start + newCursorPosition;
            selectionStart = selectionEnd = clamp(cursor);
            // Composing marks the inserted text, e.g. start 3 and text ab give the region 3..5; a
            // commit clears the region.
            composingStart = composing ? start : -1;
            composingEnd = composing ? start + text.length() : -1;
            changed();
        }
    }

    @Override
    public void beginBatchEdit() {
        synchronized (field) {
            // Only counts; changes made while the batch is open are sent once by the matching
            // endBatchEdit.
            batchDepth++;
        }
    }

    @Override
    public void endBatchEdit() {
        synchronized (field) {
            // An unmatched end at depth 0 is ignored instead of going negative.
            if (batchDepth > 0 && --batchDepth == 0) {
                changed();
            }
        }
    }

    @Override
    public void commitCompletion(CompletionInfo text) {
        // Committed like typed text, with the cursor just after it.
        replace(text.getText(), 1, false);
    }

    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        replace(text, newCursorPosition, false);
    }

    @Override
    public void setComposingText(CharSequence text, int newCursorPosition) {
        replace(text, newCursorPosition, true);
    }

    @Override
    public void deleteSurroundingText(int beforeLength, int afterLength) {
        synchronized (field) {
            // The text after the selection is deleted first, so selectionStart stays valid for the
            // second delete. E.g. abcdef with caret 3, deleting 1 before and 1 after, leaves abef
            // with caret 2.
            int after = Math.min(selectionEnd + afterLength, field.length());
            field.delete(selectionEnd, after);
            int before = Math.max(selectionStart - beforeLength, 0);
            field.delete(before, selectionStart);
            // Both ends move left by the number of chars removed before the selection; the
            // selected text itself is kept.
            selectionEnd -= selectionStart - before;
            selectionStart = before;
            composingStart = composingEnd = -1;
            changed();
        }
    }

    @Override
    public void finishComposingText() {
        synchronized (field) {
            // Only ends composing and keeps the text, so nothing is sent.
            composingStart = composingEnd = -1;
        }
    }

    @Override
    public void setComposingRegion(int start, int end) {
        synchronized (field) {
            // The ends may come in either order; min and max order them before clamping.
            composingStart = clamp(Math.min(start, end));
            composingEnd = clamp(Math.max(start, end));
        }
    }

    @Override
    public void setSelection(int start, int end) {
        synchronized (field) {
            // Each end is clamped on its own, e.g. (2, 99) on a 5-char field becomes (2, 5); the
            // composing region is left as is.
            selectionStart = clamp(start);
            selectionEnd = clamp(end);
            changed();
        }
    }

    @Override
    public void performEditorAction(int editorAction) {
        // The action code only goes to the TV; the local copy is not changed.
        send("ACTION", String.valueOf(editorAction));
    }

    @Override
    public void requestCursorUpdates(int cursorUpdateMode) {
        // The cursor is sent with every edit.
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        synchronized (field) {
            // The caps mode is worked out from the local copy at the selection start, using
            // TextUtils rules.
            return TextUtils.getCapsMode(field, selectionStart, reqModes);
        }
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        // Returns a new snapshot on each call and never null; the request and flags are not used.
        synchronized (field) {
            ExtractedText text = new ExtractedText();
            text.text = field.toString();
            text.selectionStart = selectionStart;
            text.selectionEnd = selectionEnd;
            return text;
        }
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        synchronized (field) {
            // Returns null, not an empty string, for a plain caret.
            return selectionStart == selectionEnd ? null : field.substring(selectionStart, selectionEnd);
        }
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        synchronized (field) {
            // Up to length chars from the selection end, fewer near the end of the field.
            return field.substring(selectionEnd, Math.min(field.length(), selectionEnd + length));
        }
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        synchronized (field) {
            return field.substring(Math.max(0, selectionStart - length), selectionStart);
        }
    }
}
