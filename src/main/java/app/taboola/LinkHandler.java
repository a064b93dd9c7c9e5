/*
 * Fires a VIEW intent for the URL; when no app can handle it, the failure is only printed and
 * nothing opens.
 */
package app.taboola;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens a link in the app that handles it (browser, market). */
public class LinkHandler {
    public static void open(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
