package app.taboola;

import android.content.Context;

/** dp to pixels. */
public class DensityUtil {
    public static int dipToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
