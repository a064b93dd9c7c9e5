package com.daldato.lazyswipe;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.daldato.lazyswipe.ui.SlideMenuView;
import com.daldato.lazyswipe.ui.SlideSide;
import com.daldato.lazyswipe.ui.SwipeMainLayout;
import com.pelvorix.android.pop.FexApplication;

import java.util.List;

import app.taboola.ComponentInfo;

/**
 * The swipe window's host: shows the window (the slide menu under the pull-down view) for a side
 * through the window manager of the activity that opens it, and closes it.
 */
public class LazySwipeApp {
    private static final LazySwipeApp instance = new LazySwipeApp();
    private Activity host;
    private SwipeMainLayout mainLayout;
    private SlideMenuView menuView;
    private boolean instructClosed;
    private SlotListenerHolder slotListenerHolder;
    private OnSwipeMenuItemClickListener itemClickListener;

    public static LazySwipeApp getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return FexApplication.getInstance();
    }

    /** Adds the swipe window for the side over the given activity; the activity ends with the window. */
    public void show(Activity activity, SlideSide side) {
        if (mainLayout != null) {
            return;
        }
        host = activity;
        mainLayout = (SwipeMainLayout) LayoutInflater.from(activity).inflate(R.layout.swipe_main_layout, null);
        menuView = (SlideMenuView) mainLayout.findViewById(R.id.slide_menu_view);
        menuView.setSlideSide(side);
        menuView.setOnSwipeMenuItemClickListener(itemClickListener);
        mainLayout.setOnKeyEventListener(new SwipeMainLayout.KeyEventListener() {
            @Override
            public boolean onBackKey() {
                return menuView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        activity.getWindowManager().addView(mainLayout, lp);
    }

    public boolean isShowing() {
        return mainLayout != null;
    }

    /** Closes the swipe window, after the menu's exit animation when animate is set. */
    public void dismiss(boolean animate) {
        if (mainLayout == null) {
            return;
        }
        if (!animate) {
            remove();
            return;
        }
        menuView.playExitAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                remove();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void remove() {
        if (mainLayout == null) {
            return;
        }
        host.getWindowManager().removeViewImmediate(mainLayout);
        host.finish();
        mainLayout = null;
        menuView = null;
        host = null;
    }

    public void setInstructClosed(boolean closed) {
        instructClosed = closed;
    }

    /** The top activity of this app's task, or empty names when there is none. */
    public ComponentInfo getTopComponent() {
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return new ComponentInfo("", "");
        }
        return new ComponentInfo(tasks.get(0).topActivity.getPackageName(), tasks.get(0).topActivity.getClassName());
    }

    public SlotListenerHolder getSlotListenerHolder() {
        return slotListenerHolder;
    }

    public void setSlotListenerHolder(SlotListenerHolder holder) {
        slotListenerHolder = holder;
    }

    public void setOnSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnSwipeMenuItemClickListener {
        void onItemClick(String key);
    }

    /** Something shown beside the slot machine that closes once a spin starts. */
    public interface SlotListenerHolder {
        void dismiss();
    }
}
