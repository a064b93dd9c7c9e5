/*
 * Shows the given text in an AlertDialog under the info title, with one OK button that only closes
 * it; each call to show builds a new dialog on the given activity.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelvorix.android.pop.R;

/** Shows a block of information text. */
public class InfoDialog {
    private final Context context;

    public InfoDialog(Context context) {
        this.context = context;
    }

    public void show(Activity activity, String text) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.info_dialog_title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
