/*
 * Maps animation progress to 1 - 2^(-10·input), reaching exactly 1 at the end.
 */
package app.taboola;

import android.animation.TimeInterpolator;

/** Exponential ease-out over the given duration in ms: fast at first, settling at the end. */
public class TweenInterpolator implements TimeInterpolator {
    private final float duration;

    public TweenInterpolator(float duration) {
        this.duration = duration;
    }

    @Override
    public float getInterpolation(float input) {
        float t = input * duration;
        // t / duration equals input, so the curve does not depend on duration; e.g. input 0.5
        // gives 1 - 2^-5 = 0.96875, and at input 1 the value jumps from about 0.999 to 1.
        return t >= duration ? 1f : 1f - (float) Math.pow(2, -10 * t / duration);
    }
}
