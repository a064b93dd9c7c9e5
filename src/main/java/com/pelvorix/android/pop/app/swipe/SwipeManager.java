/*
 * Holds the on/off state of the swipe window in AppSettings, off until open() is first called.
 * open() stores it as on, reports where it was opened from, launches the swipe activity and then
 * tells every registered listener. Nothing in this class turns it back off.
 */
package com.pelvorix.android.pop.app.swipe;

import android.content.Intent;

import com.daldato.lazyswipe.SwipeActivity;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Turns the swipe window on and shows it, and tells its listeners when its state changes. */
public class SwipeManager {
    private static final String KEY_ENABLED = "swipe_enabled";
    private static final SwipeManager instance = new SwipeManager();
    /**
     * Copy-on-write lets a listener remove itself from inside onStateChanged without disturbing
     * the loop in open().
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onStateChanged(boolean enabled);
    }

    public static SwipeManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return AppSettings.getInstance().getBoolean(KEY_ENABLED, false);
    }

    public void addListener(Listener listener) {
        // A listener added twice is kept once, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Turns the swipe window on from the given place, and shows it. */
    public void open(String from) {
        AppSettings.getInstance().putBoolean(KEY_ENABLED, true);
        StatisticsManager.getInstance().reportEvent("swipe_open", from);
        // Starting an activity from the application context rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        FexApplication.getInstance().startActivity(new Intent(FexApplication.getInstance(), SwipeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        for (Listener listener : listeners) {
            listener.onStateChanged(true);
        }
    }
}
