/*
 * Joins two string resources into one short toast.
 */
package app.taboola;

import android.content.Context;
import android.widget.Toast;

/** Shows a short tip, its title above its text; an application context will do. */
public class TipsNotifier {
    /**
     * Arguments come message first and title second, though the title is shown first.
     */
    public static void show(Context context, int msgRes, int titleRes) {
        String tip = context.getString(titleRes) + "\n" + context.getString(msgRes);
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }
}
