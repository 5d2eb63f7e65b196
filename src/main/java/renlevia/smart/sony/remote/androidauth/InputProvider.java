/*
 * Supplies the edited field's editor settings and current text; nothing here changes them.
 */
package renlevia.smart.sony.remote.androidauth;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/**
 * Gives the TV field that the on-screen keyboard edits.
 */
public interface InputProvider {
    EditorInfo getEditorInfo();

    ExtractedText getExtractedText();
}
