/*
 * Reads the hide-note flag from AppSettings under KEY_HIDE_NOTE; when the flag is unset, the note
 * is shown.
 */
package com.pelvorix.android.pop.app.editor;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;

/** The notes shown on the app's pop screens, which the user may switch off. */
public class PopNoteEditor {
    public static final String KEY_HIDE_NOTE = "pop_note_hidden";

    public static boolean shouldHideNote(Context context) {
        return AppSettings.getInstance().getBoolean(KEY_HIDE_NOTE, false);
    }
}
