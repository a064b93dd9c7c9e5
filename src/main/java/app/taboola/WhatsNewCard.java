/*
 * Decides whether a card matches the installed version name by comparing it with the card's
 * "version" text.
 */
package app.taboola;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;

import org.json.JSONObject;

/** Tells what is new in one version of the app ("version"); shown only in that version. */
public class WhatsNewCard extends Card {
    public WhatsNewCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public boolean isAvailable() {
        Context context = FexApplication.getInstance();
        try {
            // Any failure, such as the package not being found, makes the card unavailable; so
            // does a missing version name.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null && version.equals(text("version"));
        } catch (Exception e) {
            return false;
        }
    }
}
