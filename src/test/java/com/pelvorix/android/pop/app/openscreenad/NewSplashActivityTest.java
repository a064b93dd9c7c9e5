/*
 * Robolectric tests drive the splash screen through its startup steps: the storage permission
 * request, the privacy dialog, an optional splash ad with countdown and skip, a one-time guide,
 * and forwarding to a target intent. Each test sets the preconditions it needs before launching:
 * granted permissions, the "accepted" privacy flag, the guide marked as shown, and an ad file
 * named by the "ads.file" system property. Timings are checked by advancing the main looper in
 * fixed steps and reading which activity was started so far.
 */
package com.pelvorix.android.pop.app.openscreenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.pop.app.GuidePageActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewSplashActivityTest {
    /**
     * The storage permissions the splash requests; they are granted or denied together in these
     * tests.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before and after each test so an ad file written by one test never shows ads in
        // another.
        System.clearProperty("ads.file");
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.file");
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(STORAGE);
    }

    /**
     * Writes the flag the privacy dialog checks, so the splash skips the dialog.
     */
    private void acceptPrivacy() {
        app.getSharedPreferences("privacy", 0).edit().putBoolean("accepted", true).apply();
    }

    /**
     * Writes an ad list keyed by the splash placement id with one ad "ad7" whose click URL is on
     * loopback. The system property tells the ad config where to read it.
     */
    private void writeSplashAd() throws Exception {
        File file = new File(app.getFilesDir(), "test-ads.json");
        try (FileWriter out = new FileWriter(file)) {
            out.write("{\"" + SplashAdConfig.SPLASH_PLACEMENT_ID + "\": [{\"id\": \"ad7\", "
                    + "\"imageUrl\": \"file:///nowhere/ad.png\", \"clickUrl\": \"http://127.0.0.1/ad7\"}]}");
        }
        System.setProperty("ads.file", file.getAbsolutePath());
    }

    private NewSplashActivity start(Intent intent) {
        // Idling zero milliseconds runs the tasks posted during setup that are already due,
        // without moving the clock.
        ActivityController<NewSplashActivity> controller = Robolectric.buildActivity(NewSplashActivity.class, intent).setup();
        idle(0);
        return controller.get();
    }

    private NewSplashActivity start() {
        return start(new Intent(app, NewSplashActivity.class));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null intent counts as no match, so opens() can be used right after a start that may not
     * have happened.
     */
    private static boolean opens(Intent intent, Class<?> target) {
        return intent != null && target.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void missingPermissionIsRequestedAndGrantingGoesOn() {
        acceptPrivacy();
        SplashScreenManager.getInstance().markGuideShown();
        NewSplashActivity activity = start();

        // Storage is not granted, so the splash asks for it before going on.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // Discards any intent already started, so the next check sees only what happens while the
        // permission is pending.
        nextStarted(activity);
        idle(2000);
        // While the permission is unanswered the splash stays put, even after 2 s.
        assertNull(nextStarted(activity));

        grantStorage();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(500);
        // After the grant the main screen opens within 500 ms, the permission events are logged,
        // and the data and share folders exist.
        assertTrue(opens(nextStarted(activity), FileExplorerActivity.class));
        assertTrue(StatisticsManager.getInstance().getEvents().contains("pfsrk:pssrs"));
        assertTrue(StatisticsManager.getInstance().getEvents().contains("pfsrk:pfsrs"));
        assertTrue(new File(StoragePaths.dataPath).isDirectory());
        assertTrue(new File(StoragePaths.shareDir).isDirectory());
    }

    @Test
    public void refusedPermissionShowsTheGuideAndAsksAgain() {
        NewSplashActivity activity = start();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Both permissions are refused, and the denial is logged as an event.
        activity.onRequestPermissionsResult(code, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(StatisticsManager.getInstance().getEvents().contains("pdrk:pdns"));

        android.app.AlertDialog guide = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The guide dialog's positive button logs an event marked as not from app settings and
        // requests the permissions again.
        guide.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(StatisticsManager.getInstance().getEvents().contains("pdrk:{\"eventValue\":\"pdngc\",\"isAppSetting\":0}"));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void privacyDialogDeclinedClosesAcceptedIsRemembered() {
        grantStorage();
        SplashScreenManager.getInstance().markGuideShown();
        NewSplashActivity first = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.privacy_content);
        assertEquals("file:///android_asset/es_privacy_content.html", shadowOf(page).getLastLoadedUrl());
        // Declining the privacy terms closes the splash.
        dialog.findViewById(R.id.privacy_decline).performClick();
        assertTrue(first.isFinishing());

        NewSplashActivity second = start();
        Dialog again = ShadowDialog.getLatestDialog();
        // Accepting on a second launch lets startup continue to the main screen.
        again.findViewById(R.id.privacy_accept).performClick();
        idle(500);
        assertTrue(opens(nextStarted(second), FileExplorerActivity.class));

        // ShadowDialog.reset drops the earlier dialogs, so a null latest dialog proves the third
        // launch showed none.
        ShadowDialog.reset();
        NewSplashActivity third = start();
        assertNull(ShadowDialog.getLatestDialog());
        idle(500);
        assertTrue(opens(nextStarted(third), FileExplorerActivity.class));
    }

    @Test
    public void splashAdCountsDownAndOpensTheMainScreen() throws Exception {
        grantStorage();
        acceptPrivacy();
        SplashScreenManager.getInstance().markGuideShown();
        writeSplashAd();
        NewSplashActivity activity = start();

        View label = activity.findViewById(R.id.ad_label);
        View skip = activity.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The skip control is hidden at first and appears after 2 s.
        assertEquals(View.GONE, skip.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Tapping the ad opens its click URL and logs the ad id, but the countdown goes on.
        activity.findViewById(R.id.ad_image).performClick();
        Intent click = nextStarted(activity);
        assertEquals(Uri.parse("http://127.0.0.1/ad7"), click.getData());
        assertTrue(StatisticsManager.getInstance().getEvents().contains("splash_ad_click:ad7"));

        // Nothing opens by 4 s; by 5 s the main screen has opened and the splash is finishing.
        idle(2000);
        assertNull(nextStarted(activity));
        idle(1000);
        assertTrue(opens(nextStarted(activity), FileExplorerActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipOpensTheMainScreenAtOnce() throws Exception {
        grantStorage();
        acceptPrivacy();
        SplashScreenManager.getInstance().markGuideShown();
        writeSplashAd();
        NewSplashActivity activity = start();
        // Skip ends the countdown at once and opens the main screen with the "show_app" splash
        // extra.
        activity.findViewById(R.id.skip_view).performClick();
        Intent main = nextStarted(activity);
        assertTrue(opens(main, FileExplorerActivity.class));
        assertEquals("show_app", main.getStringExtra("splash"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAdTheMainScreenOpensAfter400ms() {
        grantStorage();
        acceptPrivacy();
        SplashScreenManager.getInstance().markGuideShown();
        NewSplashActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_label).getVisibility());
        // With no ad file the main screen is not open at 300 ms and is open at 400 ms.
        idle(300);
        assertNull(nextStarted(activity));
        idle(100);
        assertTrue(opens(nextStarted(activity), FileExplorerActivity.class));
    }

    @Test
    public void dueGuideOpensAfterOneSecondOnce() {
        grantStorage();
        acceptPrivacy();
        // The guide has not been marked as shown here, so the splash opens it instead of the main
        // screen.
        NewSplashActivity activity = start();
        // The guide is not open at 900 ms and is open at 1000 ms.
        idle(900);
        assertNull(nextStarted(activity));
        idle(100);
        assertTrue(opens(nextStarted(activity), GuidePageActivity.class));

        // Creating the guide page records it as shown, so it is not due again.
        Robolectric.buildActivity(GuidePageActivity.class).setup();
        assertFalse(SplashScreenManager.getInstance().shouldShowGuide());
        // shown for this version of the app (the manifest's versionCode)
        assertEquals(1, AppSettings.getInstance().getInt("guide_shown_version", -1));
    }

    @Test
    public void dueGuideIsNotOpenedOnceTheSplashIsLeft() {
        grantStorage();
        acceptPrivacy();
        ActivityController<NewSplashActivity> controller = Robolectric.buildActivity(NewSplashActivity.class).setup();
        idle(500);
        // Destroying the splash at 500 ms cancels the pending guide launch; nothing opens at 1500
        // ms.
        controller.pause().stop().destroy();
        idle(1000);
        assertNull(nextStarted(controller.get()));
    }

    @Test
    public void targetIntentOfThisAppIsOpenedWithoutGrantsOthersAreIgnored() {
        grantStorage();
        acceptPrivacy();
        SplashScreenManager.getInstance().markGuideShown();
        // A target inside this app, carrying URI grant flags and FLAG_ACTIVITY_NEW_TASK.
        Intent target = new Intent(app, GuidePageActivity.class)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        NewSplashActivity activity = start(new Intent(app, NewSplashActivity.class)
                .putExtra(NewSplashActivity.targetIntentKey, target));
        idle(400);
        Intent opened = nextStarted(activity);
        assertTrue(opens(opened, GuidePageActivity.class));
        // The grant flags are dropped and only FLAG_ACTIVITY_NEW_TASK is kept on the forwarded
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());

        // A target in another package is not opened; the splash falls back to the main screen.
        Intent outside = new Intent().setClassName("com.example.other", "com.example.other.Main");
        NewSplashActivity second = start(new Intent(app, NewSplashActivity.class)
                .putExtra(NewSplashActivity.targetIntentKey, outside));
        idle(400);
        Intent main = nextStarted(second);
        assertTrue(opens(main, FileExplorerActivity.class));
        assertEquals("show_app", main.getStringExtra("splash"));
    }

    @Test
    public void startedByThePermissionPageReturnsOkWithoutSplash() {
        grantStorage();
        // Started from the permission page with key_from = "key_permission" and storage granted,
        // the splash finishes with RESULT_OK. It shows no dialog and opens nothing later.
        NewSplashActivity activity = start(new Intent(app, NewSplashActivity.class).putExtra("key_from", "key_permission"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(ShadowDialog.getLatestDialog());
        idle(2000);
        assertNull(nextStarted(activity));
    }
}
