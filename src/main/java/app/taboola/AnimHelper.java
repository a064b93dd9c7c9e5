/*
 * Starts alpha and scale animators that repeat, and returns them so callers can cancel them.
 */
package app.taboola;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/** Small property animations of the slot machine. */
public class AnimHelper {
    /** Blinks the view's alpha between 1 and 0, repeated repeatCount times. */
    public static ValueAnimator startAnim(View view, int repeatCount, int duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim.setDuration(duration);
        anim.setRepeatCount(repeatCount);
        // REVERSE plays every other run backward. With repeatCount 1 the view fades out, then back
        // in, and ends visible; an even count ends at alpha 0.
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
        return anim;
    }

    /** Scales the view through the given values, repeated repeatCount times. */
    public static ValueAnimator startScaleAnim(View view, int repeatCount, int duration, float[] scales) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", scales), PropertyValuesHolder.ofFloat("scaleY", scales));
        anim.setDuration(duration);
        // The default restart mode jumps back to the first scale value at each repeat.
        anim.setRepeatCount(repeatCount);
        anim.start();
        return anim;
    }
}
