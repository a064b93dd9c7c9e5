/*
 * Builds an AlertDialog whose message lists the Info's id, channel and image lines and whose view
 * is a text field, then hands the typed text to FeedbackService.send when the send button is
 * pressed and reports the outcome with a toast. The constructor only stores the activity and Info,
 * so show must follow it, and send runs only from that button's click.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.R;

import java.io.IOException;
import java.util.List;

import feedback.FeedbackService;

/**
 * Asks the user for feedback on the item the Info names (its id, channel and images) and sends
 * what they write to the feedback service.
 */
public class FeedbackDialog {
    private final Activity activity;
    private final Info info;
    private AlertDialog dialog;

    public static class Info {
        public String id;
        public String channel;
        public List<String> images;
    }

    /** type and source tell where the feedback comes from; they don't change the dialog. */
    public FeedbackDialog(Activity activity, int type, Info info, int source) {
        this.activity = activity;
        this.info = info;
    }

    public void show() {
        final EditText input = new EditText(activity);
        input.setHint(R.string.feedback_hint);
        // show needs info.images set, since the images are joined one per line into the text under
        // the title.
        String about = activity.getString(R.string.feedback_about, info.id, info.channel, TextUtils.join("\n", info.images));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.feedback_title)
                .setMessage(about)
                .setView(input)
                .setPositiveButton(R.string.feedback_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Reads the field at the moment of the press, so the text sent is whatever
                        // the user typed last; an empty field is still sent.
                        send(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void send(String text) {
        // The toast starts as the sent message and switches to the failed one only when
        // FeedbackService.send throws IOException; other exceptions are not caught here and leave
        // the click handler.
        int result = R.string.feedback_sent;
        try {
            FeedbackService.send(activity, info.id, info.channel, info.images, text);
        } catch (IOException e) {
            result = R.string.feedback_failed;
        }
        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
    }
}
