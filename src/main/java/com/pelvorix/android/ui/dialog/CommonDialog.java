/*
 * Extends AlertDialog so that every button click goes through this class's own listener table
 * instead of AlertDialog's dismiss-on-click handling. setButton stores each listener by button
 * kind and gives the base class none. Once the base has created the buttons, show() replaces each
 * button's click handler with one that looks the listener up. The Builder gathers title, message,
 * positive and negative buttons and cancelable, and create() applies them; it has no neutral
 * button.
 */
package com.pelvorix.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * The app's dialog: a title, a message or a content view, and up to two buttons. A button runs its
 * listener and leaves closing to it; a button without a listener closes the dialog.
 */
public class CommonDialog extends AlertDialog {
    /**
     * Indexed by -which - 1: BUTTON_POSITIVE (-1) maps to 0, BUTTON_NEGATIVE (-2) to 1 and
     * BUTTON_NEUTRAL (-3) to 2.
     */
    private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
    private View contentView;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        // The view is remembered so that findViewById can search it before the dialog's own
        // window.
        contentView = view;
        setView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, null));
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // The content view is searched first; an id not found there falls through to the dialog's
        // window, which may return null.
        if (contentView != null && contentView.findViewById(id) != null) {
            return contentView.findViewById(id);
        }
        return super.findViewById(id);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }

    public void setSingleButton(String text, DialogInterface.OnClickListener listener) {
        // Uses the same slot as the positive button, so calling both keeps only the later text and
        // listener.
        setButton(BUTTON_POSITIVE, text, listener);
    }

    @Override
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // which must be one of the three BUTTON_ constants; any other value indexes outside the
        // three-slot table.
        listeners[-which - 1] = listener;
        // Passing null to the base still creates the button with its text; its click handling is
        // replaced in show().
        super.setButton(which, text, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        // The buttons exist only after super.show() has built the dialog, so their handlers cannot
        // be set any earlier.
        super.show();
        for (final int which : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
            Button button = getButton(which);
            // getButton returns null for a kind that was never set, and that kind is skipped.
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so a listener put into the table
                        // after show() is the one that runs.
                        DialogInterface.OnClickListener listener = listeners[-which - 1];
                        if (listener != null) {
                            // A listener that wants the dialog closed must dismiss it itself.
                            listener.onClick(CommonDialog.this, which);
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * The dialog is cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            title = context.getString(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(textId);
            positiveListener = listener;
            return this;
        }

        public Builder setSingleButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getString(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context);
            // The title is set even when none was given, which leaves a null title.
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            // A button is added only when its text was set, so a builder with no button texts
            // gives a dialog with no buttons.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Calls create() then show(), and returns the shown dialog so the caller can dismiss it
         * later.
         */
        public CommonDialog show() {
            CommonDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
