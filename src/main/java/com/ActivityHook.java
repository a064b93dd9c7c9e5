/*
 * Records the last activity passed to attach in a static weak reference, which does not keep that
 * activity from being collected.
 */
package com;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Keeps a weak reference to the activity most recently attached. */
public class ActivityHook {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
