package app.taboola;

import android.view.View;

/** Rotation and pivot of a curve grid: b(v) gets, d(v,deg) sets the rotation; b(v,x) and c(v,y) set the pivot. */
public class bdy {
    public static float b(View view) {
        return view.getRotation();
    }

    public static void d(View view, float rotation) {
        view.setRotation(rotation);
    }

    public static void b(View view, float pivotX) {
        view.setPivotX(pivotX);
    }

    public static void c(View view, float pivotY) {
        view.setPivotY(pivotY);
    }
}
