/*
 * Wraps View transform getters and setters in static methods, each delegating straight to the View
 * call of the same name, for pivot, scale, alpha, translation, position and rotation.
 */
package app.taboola;

import android.view.View;

/** Static access to a view's transform properties. */
public class ViewHelper {
    /**
     * The pivot is the point that scale and rotation turn around, in pixels from the view's left
     * edge.
     */
    public static void setPivotX(View view, float value) {
        view.setPivotX(value);
    }

    public static void setPivotY(View view, float value) {
        view.setPivotY(value);
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static float getScaleX(View view) {
        return view.getScaleX();
    }

    public static float getScaleY(View view) {
        return view.getScaleY();
    }

    public static void setAlpha(View view, float value) {
        view.setAlpha(value);
    }

    public static float getAlpha(View view) {
        return view.getAlpha();
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    /**
     * Sets the absolute top position by changing translationY, so that top plus translationY
     * equals the value.
     */
    public static void setY(View view, float value) {
        view.setY(value);
    }

    public static float getRotation(View view) {
        return view.getRotation();
    }

    public static void setRotation(View view, float value) {
        view.setRotation(value);
    }
}
