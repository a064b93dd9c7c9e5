/*
 * Copies the TBRipple array and its attribute indexes from the generated R, so a layout's ripple
 * attributes can be read through obtainStyledAttributes under these names.
 */
package app.taboola;

/** The TBRipple attributes of CommonRippleLinearLayout, as aapt generates them. */
public final class RippleStyleable {
    public static final int[] TBRipple = com.pelvorix.android.pop.R.styleable.TBRipple;
    public static final int TBRipple_TBRippleCornerRadius = com.pelvorix.android.pop.R.styleable.TBRipple_TBRippleCornerRadius;
    public static final int TBRipple_TBRippleBackground = com.pelvorix.android.pop.R.styleable.TBRipple_TBRippleBackground;
    public static final int TBRipple_TBRippleColor = com.pelvorix.android.pop.R.styleable.TBRipple_TBRippleColor;
}
