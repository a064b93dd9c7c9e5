/*
 * Shows a string resource as a toast, either with a given context and duration or, in the short
 * form, through the application instance with LENGTH_SHORT.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;

public class ToastUtils {
    /** Shows the string as a toast; duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(int resId) {
        show(FexApplication.getInstance(), resId, Toast.LENGTH_SHORT);
    }
}
