/*
 * Shows an OK-only dialog with the reward text and the message count from Preferences.
 */
package app.taboola;

import android.app.AlertDialog;
import android.content.Context;

import com.daldato.lazyswipe.R;

/** The slot machine's messages: how many rewards wait. */
public class RewardDialog extends AlertDialog {
    public RewardDialog(Context context) {
        super(context);
        setTitle(R.string.swipe_reward_title);
        // The count is read once, at construction; showing the same dialog again still shows that
        // count.
        setMessage(context.getString(R.string.swipe_reward_text) + " (" + Preferences.getInstance().getMsgCount() + ")");
        setButton(BUTTON_POSITIVE, context.getString(R.string.swipe_dialog_ok), (OnClickListener) null);
    }
}
