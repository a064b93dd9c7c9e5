/*
 * Reads the screen size and dp-based size classes from the context's resources, and measures views
 * that have no height yet.
 */
package app.taboola;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/** Screen sizes and dp conversion. */
public class DeviceUtil {
    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.625 gives 26.25, so 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The view's measured height, measuring it unconstrained when it has not been laid out. */
    public static int getViewHeight(View view) {
        if (view.getHeight() == 0) {
            // An unspecified spec of size 0 lets the view take whatever height it wants; a
            // laid-out view whose height really is 0 is measured this way too.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            return view.getMeasuredHeight();
        }
        return view.getHeight();
    }

    /** At least 600 dp on the short side. */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Under 360 dp wide. */
    public static boolean isSmallScreen(Context context) {
        // Uses the current width in dp, which changes with orientation, unlike the smallest width
        // that isLargeScreen uses.
        return context.getResources().getConfiguration().screenWidthDp < 360;
    }

    /** Under 600 dp high. */
    public static boolean isShortScreen(Context context) {
        return context.getResources().getConfiguration().screenHeightDp < 600;
    }
}
