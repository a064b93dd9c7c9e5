/*
 * Shows the score from Preferences in an OK-only dialog.
 */
package app.taboola;

import android.app.AlertDialog;
import android.content.Context;

import com.daldato.lazyswipe.R;

/** Shows the slot machine's score. */
public class ScoreDialog extends AlertDialog {
    public ScoreDialog(Context context) {
        super(context);
        setTitle(R.string.swipe_score_title);
        setButton(BUTTON_POSITIVE, context.getString(R.string.swipe_dialog_ok), (OnClickListener) null);
    }

    @Override
    public void show() {
        // Read on every show, so a kept dialog shows the current score, unlike RewardDialog's
        // fixed count.
        setMessage(String.valueOf(Preferences.getInstance().getScore()));
        super.show();
    }
}
