/*
 * Contract for sending input to the TV: key events, voice start and stop, and InputConnection's
 * keyboard edits and queries without their boolean results. ClientListenerService implements it by
 * editing its copy of the TV's field and sending the result, and it answers queries from that
 * copy.
 */
package renlevia.smart.sony.remote.androidauth;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

/**
 * Keys, keyboard edits and voice, sent to the TV over the remote session.
 */
public interface InputSession {
    void sendKey(int keyCode, int action);

    void startVoice();

    void stopVoice();

    boolean isVoiceActive();

    /**
     * Calls nest; only the outer end sends the batched changes.
     */
    void beginBatchEdit();

    void endBatchEdit();

    void commitCompletion(CompletionInfo text);

    void commitText(CharSequence text, int newCursorPosition);

    void deleteSurroundingText(int beforeLength, int afterLength);

    void finishComposingText();

    void performEditorAction(int editorAction);

    void requestCursorUpdates(int cursorUpdateMode);

    void setComposingRegion(int start, int end);

    void setComposingText(CharSequence text, int newCursorPosition);

    void setSelection(int start, int end);

    int getCursorCapsMode(int reqModes);

    ExtractedText getExtractedText(ExtractedTextRequest request, int flags);

    CharSequence getSelectedText(int flags);

    CharSequence getTextAfterCursor(int length, int flags);

    CharSequence getTextBeforeCursor(int length, int flags);
}
