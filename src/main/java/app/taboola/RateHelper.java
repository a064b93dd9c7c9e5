/*
 * Shows an AlertDialog asking the user to rate the app and reports the chosen button to
 * StatisticsManager, tagged with the card's page key.
 */
package app.taboola;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;

/** The rate dialog: "Rate" opens the app's market page, and either answer is reported. */
public class RateHelper {
    public static void showRateDialog(final Activity activity, final String pageKey) {
        // A dismissal by back press or outside touch has no listener here, so it reports no event.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.card_rate_title)
                .setMessage(R.string.card_rate_message)
                .setPositiveButton(R.string.card_rate_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsManager.getInstance().reportEvent("card_rate", pageKey);
                        LinkHandler.open("market://details?id=" + activity.getPackageName(), activity);
                    }
                })
                .setNegativeButton(R.string.card_rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsManager.getInstance().reportEvent("card_rate_later", pageKey);
                    }
                })
                .show();
    }
}
