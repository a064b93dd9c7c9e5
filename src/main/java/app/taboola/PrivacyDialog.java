/*
 * Builds and shows a consent dialog holding a WebView: call with(activity), then any setters, then
 * show(callback). Accepting writes true under "accepted" in the "privacy" preferences, which
 * isAccepted later reads; declining or cancelling stores nothing and answers false. Each show
 * creates a fresh Dialog, so setters called later affect only later shows.
 */
package app.taboola;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.pelvorix.android.pop.R;

/**
 * The privacy consent dialog: it shows the privacy page and remembers an acceptance. A refusal,
 * or a cancel when the dialog is cancelable, answers false.
 */
public class PrivacyDialog {
    private static final String PREFS_NAME = "privacy";
    private static final String KEY_ACCEPTED = "accepted";
    private final Activity activity;
    private boolean cancelable;
    private String contentUrl;
    /**
     * A layout given to setLayout must contain the privacy_content, privacy_accept and
     * privacy_decline views, because show looks all three up and uses them without a null check.
     */
    private int layout = R.layout.es_privacy_webview;

    public interface Callback {
        void onResult(boolean isOk);
    }

    private PrivacyDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean isAccepted(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false);
    }

    public static PrivacyDialog with(Activity activity) {
        return new PrivacyDialog(activity);
    }

    public PrivacyDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PrivacyDialog setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public PrivacyDialog setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public void show(final Callback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        WebView webView = dialog.findViewById(R.id.privacy_content);
        // With no URL set, the WebView stays blank but both buttons still answer.
        if (contentUrl != null) {
            webView.loadUrl(contentUrl);
        }
        dialog.findViewById(R.id.privacy_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes the flag to disk in the background, but the in-memory preferences
                // change at once, so isAccepted sees true right after.
                activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, true).apply();
                dialog.dismiss();
                callback.onResult(true);
            }
        });
        dialog.findViewById(R.id.privacy_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so the callback runs once here; only
                // a back press or outside touch on a cancelable dialog reaches onCancel.
                dialog.dismiss();
                callback.onResult(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onResult(false);
            }
        });
        dialog.show();
    }
}
