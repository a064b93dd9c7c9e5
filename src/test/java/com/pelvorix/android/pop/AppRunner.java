/*
 * Launches activities under Robolectric and prints each screen's visible texts, its dialogs and
 * any extra windows, while the main looper runs in 100 ms steps for app.seconds. The screens deque
 * stands for the back stack: launch pushes, a finishing top screen is popped and the one below
 * resumed, and finishing screens behind the top are destroyed. Each step grants a new permission
 * request once, prints a new dialog, and tries the first pending tap on the dialog, the activity
 * and then other windows. Intents to other packages are printed but never followed.
 */
package com.pelvorix.android.pop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Starts the app under Robolectric and prints each screen it reaches with its visible texts. Not
 * a test: it asserts nothing. Properties: app.activity (activity classes, comma-separated, started in
 * turn, each over the one before; default the launcher),
 * app.seconds (how long the main looper runs, default 12), app.tap (button texts to tap, in
 * order, when they show, or views by their id's name), app.grant (true: permission requests are granted, as by the user),
 * app.qualifiers (the device's resource qualifiers, e.g. a tall screen: h2400dp),
 * transfer.address (the Wi-Fi transfer's address, default 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * Pending taps are removed from the front only when one succeeds, so a tap waits as many steps
     * as its view takes to appear.
     */
    private final List<String> taps = new ArrayList<>();
    /**
     * The top screen is the front: push adds there and peek and pop read it.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Remembers the last dialog printed, so each dialog prints once even though every step looks
     * at it.
     */
    private Dialog lastDialog;
    /**
     * Compared by identity, so the same request, which the shadow keeps returning, is answered
     * only once.
     */
    private ShadowActivity.PermissionsRequest handledRequest;

    @Test
    public void run() throws Exception {
        // Runs stay on this machine: the Wi-Fi transfer scans, announces and serves on loopback
        // unless -Dtransfer.address names another address of this machine.
        if (app.taboola.NetConstants.localAddress == null) {
            // Set before any screen starts, so the transfer code finds the address the first time
            // it reads it.
            app.taboola.NetConstants.localAddress = "127.0.0.1";
        }
        if (System.getProperty("app.qualifiers") != null) {
            // Qualifiers are applied before any activity is built, so its resources resolve for
            // that device.
            RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers"));
        }
        String name = System.getProperty("app.activity", "");
        List<Intent> starts = new ArrayList<>();
        if (name.isEmpty()) {
            starts.add(RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        } else {
            for (String one : name.split(",")) {
                // Each entry must be a fully qualified Activity class name; Class.forName throws
                // for anything else.
                starts.add(new Intent(RuntimeEnvironment.getApplication(), Class.forName(one)));
            }
        }
        String tap = System.getProperty("app.tap", "");
        if (!tap.isEmpty()) {
            // Splitting on commas means a text that contains a comma can't be named as a tap.
            taps.addAll(Arrays.asList(tap.split(",")));
        }
        // Only the exact string "false" turns granting off; an unset property grants.
        boolean grant = !"false".equals(System.getProperty("app.grant"));
        // With the launcher, the storage grant comes through the permission requests the loop
        // answers instead.
        if (grant && !name.isEmpty()) {
            // A screen started on its own finds the storage access a user grants at the launcher.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The device has a camera with a flash; the runner prints its torch's changes.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // The camera is registered as id "0" with a flash, so code that looks for a torch finds
        // one.
        shadowOf(cameras).addCamera("0", camera);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                System.out.println("  torch " + (enabled ? "on" : "off"));
            }
        }, null);
        // The loop takes ten 100 ms steps per second: the default 12 gives 120 steps, plus
        // whatever time launches and taps idle.
        int seconds = Integer.parseInt(System.getProperty("app.seconds", "12"));
        Activity activity = null;
        // Every start is launched over the previous one, and the loop follows only the last.
        for (Intent start : starts) {
            activity = launch(start);
        }
        // The loop also ends once the last screen has closed and activity is null.
        for (int tenth = 0; tenth < seconds * 10 && activity != null; tenth++) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (grant && request != null && request != handledRequest) {
                handledRequest = request;
                String[] perms = request.requestedPermissions;
                int code = request.requestCode;
                System.out.println("  permission request " + Arrays.toString(perms) + ": granted");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
                int[] results = new int[perms.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // Robolectric does not deliver the result itself, so the runner calls the
                // activity's callback with every permission granted.
                activity.onRequestPermissionsResult(code, perms, results);
            }
            showDialog();
            // At most one tap is made on the activity per step, and it happens only if the first
            // pending text is shown there.
            if (!taps.isEmpty() && tapText(activity.getWindow().getDecorView(), taps.get(0))) {
                System.out.println("  tapped \"" + taps.remove(0) + "\"");
            }
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                // Windows of class DecorView belong to activities and dialogs, which are already
                // covered; the rest, such as windows added through the window manager, are
                // searched here.
                if (!taps.isEmpty() && window.isAttachedToWindow() && !window.getClass().getSimpleName().equals("DecorView")
                        && tapText(window, taps.get(0))) {
                    System.out.println("  tapped \"" + taps.remove(0) + "\" in " + window.getClass().getSimpleName());
                    // Waiting 500 ms lets the tapped window update before its texts are printed.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    printTexts(window, "    ");
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, or for another package, can't be built here, so they
            // are printed and skipped.
            while (next != null && (next.getComponent() == null
                    || !RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent().getPackageName()))) {
                System.out.println("  intent outside the app: " + next);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                // A started activity of this app becomes the current screen, over the one that
                // started it.
                activity = launch(next);
            } else if (activity.isFinishing()) {
                // Popping the top is correct here, since activity is always the controller at the
                // front.
                screens.pop().pause().stop().destroy();
                System.out.println("Closed: " + activity.getClass().getSimpleName());
                activity = null;
                if (!screens.isEmpty()) {
                    // the screen below comes back to the front
                    activity = screens.peek().restart().resume().get();
                    shadowOf(Looper.getMainLooper()).idle();
                    printScreen(activity);
                }
            }
            // a screen left behind that finishes is destroyed
            for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> behind = it.next();
                // Only screens behind the top are checked; the top one is handled above on the
                // next step.
                if (behind != screens.peek() && behind.get().isFinishing()) {
                    behind.destroy();
                    it.remove();
                }
            }
        }
    }

    private Activity launch(Intent intent) throws Exception {
        // The intent must name an explicit component, or getComponent returns null and this line
        // throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // as the platform does: the screen left behind is paused, the new one started, then the
        // one left behind stopped, and destroyed if it finished
        ActivityController<? extends Activity> left = screens.peek();
        if (left != null) {
            // The old top is paused before the new screen is built and stopped after it, matching
            // the order given in the comment above.
            left.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (left != null) {
            left.stop();
            if (left.get().isFinishing()) {
                left.destroy();
                screens.remove(left);
            }
        }
        screens.push(controller);
        Activity activity = controller.get();
        // Idling lets work posted during setup run before the texts are printed.
        shadowOf(Looper.getMainLooper()).idle();
        printScreen(activity);
        return activity;
    }

    private static void printScreen(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        // a window the screen adds itself (e.g. the swipe window), beside its own and dialogs'
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Windows not yet attached, or already detached, are skipped.
            if (window.isAttachedToWindow() && !window.getClass().getSimpleName().equals("DecorView")) {
                System.out.println("  Window: " + window.getClass().getSimpleName());
                printTexts(window, "    ");
            }
        }
    }

    private void showDialog() {
        // Only the latest dialog is considered, so an older dialog still showing under it is
        // neither printed nor tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("  Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
        // Runs even when the dialog was printed before, so a tap can still land in a dialog that
        // stays open.
        if (dialog != null && dialog.isShowing() && !taps.isEmpty()
                && tapText(dialog.getWindow().getDecorView(), taps.get(0))) {
            System.out.println("  tapped \"" + taps.remove(0) + "\"");
        }
    }

    private static void printTexts(View view, String indent) {
        // Hidden subtrees are skipped whole, and a TextView with empty text prints nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** A finger's tap at the middle of the view, through its window's root: for views without a click listener. */
    private static boolean touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events go through the root, as a real touch would, so whichever view is at that
        // point receives them. The result is whether the down event was handled.
        boolean taken = view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }

    private static boolean tapText(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        // A view matches either by its text or, for ids above 0x7f000000, by its id's resource
        // entry name. The search is depth-first, and the first match that handles the tap ends it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getId() > 0x7f000000 && text.equals(view.getResources().getResourceEntryName(view.getId()))) {
            // performClick returns false when the view has no click listener, so a touch is
            // dispatched as a fallback.
            return view.performClick() || touch(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
