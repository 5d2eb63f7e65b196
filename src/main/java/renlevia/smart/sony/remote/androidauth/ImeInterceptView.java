/*
 * EditText that mirrors keyboard input to a second InputConnection. onCreateInputConnection wraps
 * the view's own connection, and each call goes first to the Interceptor, then to the EditText, so
 * the local text still updates. For the four text queries, the Interceptor's answer wins when it
 * is not null, so the keyboard reads the other side's text. The other methods apply a field's
 * EditorInfo and show, hide or fill the keyboard through InputMethodManager; setEditorInfo
 * restarts input, so a new connection is built with the current interceptor.
 */
package renlevia.smart.sony.remote.androidauth;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A text field whose input connection hands each call of the soft keyboard to an Interceptor as
 * well as to its own text.
 */
public class ImeInterceptView extends EditText {
    /** Takes every call of the keyboard's input connection. */
    public interface Interceptor extends InputConnection {
    }

    /**
     * Read only when the keyboard asks for a connection, so a change takes effect at the next
     * restartInput, e.g. through setEditorInfo.
     */
    private Interceptor interceptor;

    public ImeInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** Takes the TV field's input type and IME options (the activity shows its hint); null gives plain text. */
    public void setEditorInfo(EditorInfo info) {
        // An inputType of 0 counts as missing and becomes plain text, so the keyboard still opens
        // in text mode.
        setInputType(info != null && info.inputType != 0 ? info.inputType : InputType.TYPE_CLASS_TEXT);
        // IME_NULL when there is no info, which clears any options left from the previous field.
        setImeOptions(info != null ? info.imeOptions : EditorInfo.IME_NULL);
        // Without a restart the keyboard keeps the old type and options; the restart also builds a
        // new connection through onCreateInputConnection.
        inputMethodManager().restartInput(this);
    }

    public void showKeyboard() {
        // Focus comes first, since the input method manager shows the keyboard only for the
        // focused view.
        requestFocus();
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        inputMethodManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        // Uses the window token, so the keyboard is hidden for the whole window, whichever view
        // has focus.
        inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** Shows the TV's completions in the keyboard. */
    public void setCompletions(CompletionInfo[] completions) {
        inputMethodManager().displayCompletions(this, completions);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The EditText's own connection is built first, which fills outAttrs from the input type
        // and options set earlier.
        InputConnection own = super.onCreateInputConnection(outAttrs);
        // With no interceptor, or no connection from the EditText, the keyboard talks to the
        // EditText alone.
        if (interceptor == null || own == null) {
            return own;
        }
        // true makes the wrapper mutable, so setTarget may be used on it later.
        return new InputConnectionWrapper(own, true) {
            @Override
            public boolean beginBatchEdit() {
                // Each write goes first to the interceptor, whose result is ignored, then to the
                // EditText, whose result the keyboard receives.
                interceptor.beginBatchEdit();
                return super.beginBatchEdit();
            }

            @Override
            public boolean endBatchEdit() {
                interceptor.endBatchEdit();
                return super.endBatchEdit();
            }

            @Override
            public boolean clearMetaKeyStates(int states) {
                interceptor.clearMetaKeyStates(states);
                return super.clearMetaKeyStates(states);
            }

            @Override
            public void closeConnection() {
                interceptor.closeConnection();
                super.closeConnection();
            }

            @Override
            public boolean commitCompletion(CompletionInfo text) {
                interceptor.commitCompletion(text);
                return super.commitCompletion(text);
            }

            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
                // Passed through the same way; Interceptor has this method from InputConnection.
                interceptor.commitContent(inputContentInfo, flags, opts);
                return super.commitContent(inputContentInfo, flags, opts);
            }

            @Override
            public boolean commitCorrection(CorrectionInfo correctionInfo) {
                interceptor.commitCorrection(correctionInfo);
                return super.commitCorrection(correctionInfo);
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                interceptor.commitText(text, newCursorPosition);
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                interceptor.deleteSurroundingText(beforeLength, afterLength);
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
                interceptor.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
                return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
            }

            @Override
            public boolean finishComposingText() {
                interceptor.finishComposingText();
                return super.finishComposingText();
            }

            @Override
            public int getCursorCapsMode(int reqModes) {
                // The interceptor is asked for its caps mode, but its answer is dropped and the
                // keyboard gets the EditText's.
                interceptor.getCursorCapsMode(reqModes);
                return super.getCursorCapsMode(reqModes);
            }

            @Override
            public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
                // The interceptor's answer is returned as is when not null, even if empty; null
                // falls back to the EditText.
                ExtractedText tv = interceptor.getExtractedText(request, flags);
                return tv != null ? tv : super.getExtractedText(request, flags);
            }

            @Override
            public CharSequence getSelectedText(int flags) {
                // Any null answer from the interceptor, not only a missing one, lets the
                // EditText's own selected text be returned.
                CharSequence tv = interceptor.getSelectedText(flags);
                return tv != null ? tv : super.getSelectedText(flags);
            }

            @Override
            public CharSequence getTextAfterCursor(int length, int flags) {
                CharSequence tv = interceptor.getTextAfterCursor(length, flags);
                return tv != null ? tv : super.getTextAfterCursor(length, flags);
            }

            @Override
            public CharSequence getTextBeforeCursor(int length, int flags) {
                CharSequence tv = interceptor.getTextBeforeCursor(length, flags);
                return tv != null ? tv : super.getTextBeforeCursor(length, flags);
            }

            @Override
            public boolean performContextMenuAction(int id) {
                interceptor.performContextMenuAction(id);
                return super.performContextMenuAction(id);
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                interceptor.performEditorAction(editorAction);
                return super.performEditorAction(editorAction);
            }

            @Override
            public boolean performPrivateCommand(String action, Bundle data) {
                interceptor.performPrivateCommand(action, data);
                return super.performPrivateCommand(action, data);
            }

            @Override
            public boolean reportFullscreenMode(boolean enabled) {
                interceptor.reportFullscreenMode(enabled);
                return super.reportFullscreenMode(enabled);
            }

            @Override
            public boolean requestCursorUpdates(int cursorUpdateMode) {
                interceptor.requestCursorUpdates(cursorUpdateMode);
                return super.requestCursorUpdates(cursorUpdateMode);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                interceptor.sendKeyEvent(event);
                // Key events reach both sides; the EditText's result is returned.
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean setComposingRegion(int start, int end) {
                interceptor.setComposingRegion(start, end);
                return super.setComposingRegion(start, end);
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                interceptor.setComposingText(text, newCursorPosition);
                return super.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean setSelection(int start, int end) {
                interceptor.setSelection(start, end);
                return super.setSelection(start, end);
            }
        };
    }
}
