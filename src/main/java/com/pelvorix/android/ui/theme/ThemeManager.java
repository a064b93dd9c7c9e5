/*
 * Hands out drawables loaded through a Context, either the one given or the application instance,
 * and tints them with a colour value or a colour resource. One shared instance is created when the
 * class loads.
 */
package com.pelvorix.android.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.FexApplication;

/** Gives the app's drawables and colours, plain or tinted, for the screens' action bars. */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    public Drawable getDrawable(int resId) {
        return getDrawable(FexApplication.getInstance(), resId);
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** The drawable resId tinted with the colour value tint. */
    public Drawable getColoredDrawable(int tint, int resId) {
        // mutate gives the drawable its own state before setTint, so the tint doesn't spread to
        // other drawables loaded from the same resource.
        Drawable drawable = getDrawable(resId).mutate();
        drawable.setTint(tint);
        return drawable;
    }

    /** The drawable tinted with the colour resource colorResId. */
    public Drawable getTintedDrawable(Drawable drawable, int colorResId) {
        // Mutates for the same reason as getColoredDrawable; the colour resource is resolved
        // through the application instance, not the drawable's context.
        Drawable tinted = drawable.mutate();
        tinted.setTint(FexApplication.getInstance().getColor(colorResId));
        return tinted;
    }
}
