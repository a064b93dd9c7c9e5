/*
 * Shows an alert with a title, the stored score and one OK button; setReportType keeps the given
 * report type.
 */
package app.taboola;

import android.app.AlertDialog;
import android.content.Context;

import com.daldato.lazyswipe.R;

/** Opens when the score reaches 10000; the report type tells how it was opened ("auto" or "click"). */
public class SlotScoreDialog extends AlertDialog {
    private String reportType;

    public SlotScoreDialog(Context context) {
        super(context);
        setTitle(R.string.swipe_score_title);
        // A null listener leaves the button with the dialog's default behaviour of dismissing it.
        setButton(BUTTON_POSITIVE, context.getString(R.string.swipe_dialog_ok), (OnClickListener) null);
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    @Override
    public void show() {
        // The message is rebuilt on every show, so it carries the score at that moment and not
        // when the dialog was made.
        setMessage(getContext().getString(R.string.swipe_slot_score_text) + " " + Preferences.getInstance().getScore());
        super.show();
    }
}
