/*
 * A plain alert with only an OK button that shows the premium help title and message, ready to
 * show() once constructed.
 */
package com.pelvorix.android.pop.app.premium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;

/** Explains what premium gives. */
public class PremiumHelpDialog extends AlertDialog {
    public PremiumHelpDialog(Context context) {
        super(context);
        setTitle(R.string.premium_help_title);
        setMessage(context.getString(R.string.premium_help_message));
        // With a null listener, AlertDialog's default handling just dismisses the dialog on OK.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
