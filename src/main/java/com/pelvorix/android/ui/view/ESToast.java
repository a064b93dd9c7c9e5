/*
 * Wraps Toast.makeText for a CharSequence or a string resource; the resource form loads the text
 * through the context and then calls the text form.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.widget.Toast;

/** Shows the app's short messages; duration 0 is short, 1 long, as for Toast. */
public class ESToast {
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getText(resId), duration);
    }
}
