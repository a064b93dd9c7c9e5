/*
 * Runs the swipe window as one shared object: SwipeActivity calls show with itself as host, the
 * window is added through that activity's window manager, and remove tears it down and finishes
 * the host. The fields mainLayout, menuView and host are set together in show and cleared together
 * in remove, so a null mainLayout means no window is shown, and every entry point checks it first.
 * Menu taps are routed by key to the gift box, the app picker or the torch, each of which draws
 * over mainLayout. The gift box is kept in giftBox so that only one exists and closeCard can
 * detach it before the window goes.
 */
package com.daldato.lazyswipe;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldato.lazyswipe.ad.GiftBoxAdCardMgr;
import com.daldato.lazyswipe.ad.PullCardItem;
import com.daldato.lazyswipe.ui.SlideMenuView;
import com.daldato.lazyswipe.ui.SlideSide;
import com.daldato.lazyswipe.ui.SwipeAdView;
import com.daldato.lazyswipe.ui.SwipeMainLayout;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.util.ArrayList;
import java.util.List;

import app.taboola.ComponentInfo;
import app.taboola.ImageLoaderHelper;
import app.taboola.Logger;
import app.taboola.Preferences;

/**
 * The swipe window's host: shows the window (the slide menu under the pull-down view) for a side
 * through the window manager of the activity that opens it, and closes it. The menu's slot machine
 * entry opens the gift box, its add entry the app picker, its flashlight tool switches the torch.
 */
public class LazySwipeApp {
    /**
     * Created eagerly; all state below is shared by every caller of getInstance.
     */
    private static final LazySwipeApp instance = new LazySwipeApp();
    private Activity host;
    private SwipeMainLayout mainLayout;
    private SlideMenuView menuView;
    private boolean instructClosed;
    private SlotListenerHolder slotListenerHolder;
    private boolean adClicked;
    private GiftBoxAdCardMgr giftBox;
    /**
     * The torch state as this object last set it; it is never read back from the camera.
     */
    private boolean torchOn;

    public static LazySwipeApp getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return FexApplication.getInstance();
    }

    /** Adds the swipe window for the side over the given activity; the activity ends with the window. */
    public void show(Activity activity, SlideSide side) {
        // Only one window at a time: a second show while one is up does nothing, and the new
        // activity is not stored as host.
        if (mainLayout != null) {
            return;
        }
        host = activity;
        // Inflated without a parent because the layout becomes the root view of its own window.
        mainLayout = (SwipeMainLayout) LayoutInflater.from(activity).inflate(R.layout.swipe_main_layout, null);
        menuView = (SlideMenuView) mainLayout.findViewById(R.id.slide_menu_view);
        menuView.setSlideSide(side);
        menuView.setOnSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(String key) {
                if ("slotmachine".equals(key)) {
                    showGiftBox();
                } else if ("favorite_app_add".equals(key)) {
                    showAppPicker();
                } else if ("flashlight".equals(key)) {
                    toggleTorch();
                }
            }
        });
        // Added after inflation, so the ad view is the last child and is drawn above the layout's
        // inflated children.
        mainLayout.addView(new SwipeAdView(activity, side));
        mainLayout.setOnKeyEventListener(new SwipeMainLayout.KeyEventListener() {
            @Override
            public boolean onBackKey() {
                // Forwards back to the menu as a key-down event; the menu's return value tells
                // whether the key was consumed.
                return menuView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        // A full-screen, translucent application window laid out over the whole screen; adding it
        // through the activity's window manager ties it to that activity.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        activity.getWindowManager().addView(mainLayout, lp);
    }

    /** Closes the swipe window, after the menu's exit animation when animate is set. */
    public void dismiss(boolean animate) {
        // With no window up there is nothing to close, so repeated calls return here.
        if (mainLayout == null) {
            return;
        }
        if (!animate) {
            remove();
            return;
        }
        // Removal waits for onAnimationEnd, so mainLayout stays set, and show keeps returning
        // early, until the animation finishes.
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
        // The gift box is detached first, so no reference to it outlives the window.
        closeCard();
        // Removed at once and before finish, through the same host window manager that added it,
        // so the window is gone before the activity is torn down.
        host.getWindowManager().removeViewImmediate(mainLayout);
        // Finishing leads to SwipeActivity.onDestroy calling dismiss(false). That runs after the
        // fields below are cleared, so it finds no window and returns.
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
        // Asks for at most one task, the one in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty list, or a task with no top activity, yields a ComponentInfo of two empty
        // strings rather than null.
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

    /** Shows the gift box over the window: its loading view, then its ad or pull card. */
    public void showGiftBox() {
        // Needs a shown window and allows at most one gift box; while giftBox is set, further
        // calls do nothing until closeCard clears it.
        if (mainLayout == null || giftBox != null) {
            return;
        }
        giftBox = new GiftBoxAdCardMgr(host);
        mainLayout.addView(giftBox.getContainer());
        // The container is shown before loadAd starts, so its loading view is visible for the
        // whole load.
        giftBox.getContainer().show();
        giftBox.loadAd();
    }

    /** Lists the launcher apps not yet among the favorites over the window; a tap adds one to them. */
    private void showAppPicker() {
        PackageManager pm = host.getPackageManager();
        final List<String> packages = Preferences.getInstance().getFavoriteList();
        final List<String> added = new ArrayList<String>();
        // labels and added are filled in the same order, so a list position maps to the package at
        // that index of added.
        List<CharSequence> labels = new ArrayList<CharSequence>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            if (!packages.contains(info.activityInfo.packageName)) {
                // packages also serves as a seen set: a package with several launcher activities
                // is listed only once.
                packages.add(info.activityInfo.packageName);
                added.add(info.activityInfo.packageName);
                labels.add(info.loadLabel(pm));
            }
        }
        final ListView list = new ListView(host);
        list.setBackgroundColor(0xf0202830);
        list.setAdapter(new ArrayAdapter<CharSequence>(host, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the tapped package, then removes the picker and refreshes the menu's
                // adapters so the new favorite appears.
                Preferences.getInstance().addFavorite(added.get(position));
                mainLayout.removeView(list);
                menuView.refreshAdapters();
            }
        });
        mainLayout.addView(list);
    }

    /** Switches the torch of the first camera with a flash on or off. */
    private void toggleTorch() {
        CameraManager cameras = (CameraManager) host.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Only the first camera that reports a flash is switched; if there is none, the loop
            // ends and nothing changes.
            for (String id : cameras.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameras.setTorchMode(id, !torchOn);
                    // The flag flips only after setTorchMode returns, so a thrown
                    // CameraAccessException leaves it matching the previous state.
                    torchOn = !torchOn;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            Logger.w("torch: " + e.getMessage());
        }
    }

    /** Closes the gift box. */
    public void closeCard() {
        if (giftBox != null) {
            // Only a container that is still attached is removed from its parent.
            ViewGroup parent = (ViewGroup) giftBox.getContainer().getParent();
            if (parent != null) {
                parent.removeView(giftBox.getContainer());
            }
            // Clearing giftBox lets showGiftBox create a fresh one next time.
            giftBox = null;
        }
    }

    /** The app's own cards, shown when no ad can be. */
    public List<PullCardItem> getPullCardItems() {
        // Built on the application context, which is why PullCardItem.open adds NEW_TASK when it
        // starts the card's intent.
        Context context = getAppContext();
        List<PullCardItem> items = new ArrayList<PullCardItem>();
        // A single card for the file explorer, tagged "files" as its stat info.
        items.add(new PullCardItem(context, context.getResources().getDrawable(R.drawable.pull_card_files),
                context.getString(R.string.swipe_pull_files_title), context.getString(R.string.swipe_pull_files_text),
                context.getString(R.string.swipe_pull_files_button), "files",
                new Intent(context, FileExplorerActivity.class)));
        return items;
    }

    /** The user clicked an ad card in the swipe window. */
    public void setAdClicked(boolean clicked) {
        adClicked = clicked;
    }

    public ImageLoaderHelper getImageLoader() {
        // A new helper on every call; nothing is cached here.
        return new ImageLoaderHelper();
    }

    /** A spin ended without the 777 jackpot. */
    public void onSlotSpinEnd(boolean notJackpot) {
    }

    public interface OnSwipeMenuItemClickListener {
        void onItemClick(String key);
    }

    /** Something shown beside the slot machine that closes once a spin starts. */
    public interface SlotListenerHolder {
        void dismiss();
    }
}
