/*
 * Stand-in for the Taboola SDK's visibility observer (com.taboola.android.utils.h, obfuscated name):
 * while started, it tells its listener when the view comes on screen (with the script that tells the
 * page so) and when it leaves it. Not the real SDK.
 */
package com.taboola.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class h {
    private final View view;
    private a listener;
    private boolean shown;
    private final ViewTreeObserver.OnPreDrawListener check = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            boolean onScreen = view.isShown() && view.getGlobalVisibleRect(new Rect());
            if (onScreen != shown && listener != null) {
                shown = onScreen;
                if (onScreen) {
                    listener.h("{notify:'visible'}");
                } else {
                    listener.f();
                }
            }
            return true;
        }
    };

    public h(View view) {
        this.view = view;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Starts watching. */
    public void a() {
        view.getViewTreeObserver().addOnPreDrawListener(check);
    }

    /** Stops watching. */
    public void c() {
        view.getViewTreeObserver().removeOnPreDrawListener(check);
    }

    public interface a {
        void h(String script);

        void f();
    }
}
