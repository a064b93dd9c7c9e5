/*
 * Robolectric tests for TestActivity, a screen of buttons that each trigger one feature: toasts,
 * dialogs, permission requests, job scheduling, a loopback file server, event tracing and screen
 * launches. Each test opens a fresh activity, clicks a button with click or tap, then idles the
 * main looper so posted work finishes. Only then does it check toasts, the latest dialog, the next
 * started intent, or shared singletons such as StatisticsManager, LocalhostManager and
 * FileExplorerActivity.getInstance(). Those singletons keep state across tests, so some checks
 * read only the newest events rather than the whole list.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.daily.NewFileDailyActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.esclasses.AdInfo;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.scanner.job.ESMediaContentJob;
import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.CommonDialog;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.taboola.LocalhostManager;
import feedback.FeedbackService;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private static TestActivity open() {
        return Robolectric.setupActivity(TestActivity.class);
    }

    /**
     * Clicks the view with this id, then drains the main looper so anything the handler posted has
     * run before the caller asserts.
     */
    private static void click(TestActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next intent started with plain startActivity; each call consumes one.
     */
    private static Intent nextStarted(TestActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void favoriteButtonsShowTitleAndTip() {
        TestActivity activity = open();
        // Each toast joins a title and a tip with a newline. The second click must replace the
        // latest toast with the removal text.
        click(activity, R.id.add_favorite_button);
        assertEquals("Added to favorites\nThe app was added to your favorites", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.delete_favorite_button);
        assertEquals("Removed from favorites\nThe app was removed from your favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshListReloadsMainScreen() {
        // The explorer is started first so there is an instance to replace. After refresh, a
        // different, non-null instance must be registered.
        FileExplorerActivity explorer = Robolectric.setupActivity(FileExplorerActivity.class);
        click(open(), R.id.refresh_list_button);
        assertNotSame(explorer, FileExplorerActivity.getInstance());
        assertNotNull(FileExplorerActivity.getInstance());
    }

    @Test
    public void localhostServesOnLoopbackOnce() throws Exception {
        // Port 0 is stored before the server starts, and the port actually used is read back from
        // getPort() instead of being assumed.
        AppSettings.getInstance().putInt(LocalhostManager.KEY_PORT, 0);
        // hello.txt holds the two bytes "hi" in the storage root; the server must map the request
        // path /hello.txt to this file.
        new java.io.File(StorageUtils.getRootPath(), "hello.txt").getParentFile().mkdirs();
        Files.write(new java.io.File(StorageUtils.getRootPath(), "hello.txt").toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        TestActivity activity = open();
        click(activity, R.id.localhost_button);
        int port = LocalhostManager.getInstance().getPort();
        // A second click must leave the running server and its port unchanged, so the server is
        // started only once.
        click(activity, R.id.localhost_button);
        assertEquals(port, LocalhostManager.getInstance().getPort());

        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/hello.txt").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertEquals("hi", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A path using .. to climb above the storage root must get 404 rather than any file.
        HttpURLConnection missing = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/../etc/passwd").openConnection();
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void traceRouteTagsEventsUntilStopped() {
        TestActivity activity = open();
        // Between the trace and stop clicks, every reported event gets " route=Test" appended, so
        // "traced" is stored as "traced route=Test". After stop, events pass through unchanged,
        // and the route label still reads "Route: Test".
        click(activity, R.id.trace_route_button);
        StatisticsManager.getInstance().reportEvent("traced");
        click(activity, R.id.stop_trace_button);
        StatisticsManager.getInstance().reportEvent("untraced");
        List<String> events = StatisticsManager.getInstance().getEvents();
        assertEquals("traced route=Test", events.get(events.size() - 2));
        assertEquals("untraced", events.get(events.size() - 1));
        assertEquals("Route: Test", ((TextView) activity.findViewById(R.id.route_text)).getText().toString());
    }

    @Test
    public void feedbackDialogSendsWhatTheUserWrites() throws Exception {
        TestActivity activity = open();
        click(activity, R.id.show_feedback_dialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message joins the item id with the channel in parentheses on its first line, with a
        // second line under it. The dialog's view is the EditText whose text gets sent.
        assertEquals("Item 1000 (GP)\nhttps://www.baidu.com", shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText("It crashed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // FeedbackService writes the sent payload to a file. The check looks for JSON fields id
        // 1000, channel GP and the typed text, then for the thank-you toast.
        String sent = new String(Files.readAllBytes(FeedbackService.getFile(activity).toPath()), StandardCharsets.UTF_8);
        assertTrue(sent.contains("\"id\":\"1000\"") && sent.contains("\"channel\":\"GP\"") && sent.contains("\"text\":\"It crashed\""));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageBoxListsTheTipAndTopicCards() {
        TestActivity activity = open();
        // The button only starts MessageBoxActivity. Its intent is kept so the box can be built
        // from that same intent below.
        click(activity, R.id.message_box_button);
        Intent intent = nextStarted(activity);
        assertEquals(MessageBoxActivity.class.getName(), intent.getComponent().getClassName());

        // The main screen loads the home cards, whose tip and topic cards are messages, newest first.
        Robolectric.setupActivity(FileExplorerActivity.class);
        // The box is built only after the explorer has loaded its cards. Position 0 must be the
        // topic card and position 1 the tip, and the empty view carries "No messages" even while
        // items are shown.
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, intent).setup().get();
        ListView list = box.findViewById(R.id.message_list);
        assertEquals("Popular file manager", list.getItemAtPosition(0));
        assertEquals("Tip of the day", list.getItemAtPosition(1));
        assertEquals("No messages", ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void externalAuthOpensSignInScreen() {
        TestActivity activity = open();
        // The button only launches ServerAuthCodeActivity; the sign-in flow itself is tested in
        // ServerAuthCodeActivityTest.
        click(activity, R.id.external_auth);
        assertEquals(ServerAuthCodeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void dailyReportButtonOpensDailyReport() {
        TestActivity activity = open();
        click(activity, R.id.daily_report_button);
        assertEquals(NewFileDailyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void infoDialogShowsAppInfo() {
        TestActivity activity = open();
        click(activity, R.id.info_dialog);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Only the start of the message is fixed: the package line and the version line, followed
        // by whatever else the dialog adds.
        assertTrue(message.startsWith("Package: com.pelvorix.android.pop\nVersion: 1.0\n"));
    }

    @Test
    public void permissionButtonsAskWithTheirRationaleOrSettingsScreen() {
        TestActivity activity = open();
        // Without the permission, the button first shows a rationale dialog with the permission's
        // message. Only its positive button leads to the system request, which shows up as a
        // started-for-result intent naming GET_ACCOUNTS.
        click(activity, R.id.request_contact_permission);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_permission_accounts), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        // Drawing over other apps is a special Android permission. Instead of a runtime request,
        // the positive button opens the overlay settings screen.
        click(activity, R.id.request_draw_overlays_permission);
        rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_permission_system_alert_window), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void permissionAnswerGoesToTheCallback() {
        TestActivity activity = open();
        final List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };
        // The first request shows a rationale dialog, and its negative button reports onDenied.
        // After GET_ACCOUNTS is granted, a second request without a rationale message reports
        // onGranted with no button clicked, so the callback order is denied then granted.
        PermissionRequester.Builder.with(activity).permission(Manifest.permission.GET_ACCOUNTS, R.string.message_permission_accounts).request(callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PermissionRequester.Builder.with(activity).permission(Manifest.permission.GET_ACCOUNTS).request(callback);
        assertEquals(Arrays.asList("denied", "granted"), answers);
    }

    @Test
    public void shortcutToastAndVisibleAdLabel() {
        TestActivity activity = open();
        click(activity, R.id.add_shortcut);
        // The shortcut button confirms with a toast only; the home screen itself is not checked.
        assertEquals("Shortcut added to the home screen", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.visible_ad_button);
        String label = ((Button) activity.findViewById(R.id.visible_ad_button)).getText().toString();
        assertEquals(AdInfo.getVisibleAdText().toString(), label);
        // The button label must equal the full AdInfo visible-ad text, whose end reports splash ad
        // 100001 as on.
        assertTrue(label.endsWith("splash ad 100001: on"));
    }

    @Test
    public void privacyDialogDisagreeDismissesAndBackCancels() {
        TestActivity activity = open();
        click(activity, R.id.privacy_dialog_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The privacy dialog must be a CommonDialog titled "Privacy". Its negative button must
        // dismiss it; a second click then builds a new dialog so that back can be tested on it.
        assertTrue(dialog instanceof CommonDialog);
        assertEquals("Privacy", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());

        click(activity, R.id.privacy_dialog_button);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.onBackPressed();
        assertFalse(again.isShowing());
    }

    @Test
    public void jobButtonsScheduleCancelAndLogChanges() {
        // A controller is kept so the screen can be paused, stopped and destroyed at the end, and
        // its content observer checked.
        org.robolectric.android.controller.ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        // The content job needs no permission. While it is scheduled, the start button is disabled
        // and the stop button enabled, and stopping enables start again.
        click(activity, R.id.content_job_start_button);
        assertTrue(ESMediaContentJob.isScheduled(activity));
        assertFalse(activity.findViewById(R.id.content_job_start_button).isEnabled());
        assertTrue(activity.findViewById(R.id.content_job_stop_button).isEnabled());
        click(activity, R.id.content_job_stop_button);
        assertFalse(ESMediaContentJob.isScheduled(activity));
        assertTrue(activity.findViewById(R.id.content_job_start_button).isEnabled());

        // The store job needs READ_EXTERNAL_STORAGE. The first click only requests the permission
        // and schedules nothing; after the grant, the same click schedules the job.
        click(activity, R.id.store_job_start_button);
        assertFalse(ESMediaStoreContentJob.isScheduled(activity));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, R.id.store_job_start_button);
        assertTrue(ESMediaStoreContentJob.isScheduled(activity));
        assertTrue(activity.findViewById(R.id.store_job_stop_button).isEnabled());
        click(activity, R.id.store_job_stop_button);
        assertFalse(ESMediaStoreContentJob.isScheduled(activity));

        // The change is posted for OBSERVED_URI with "42" appended, while the observer is
        // registered on OBSERVED_URI itself, so it must also receive changes on descendant URIs.
        // The screen logs the URI followed by a newline.
        Uri changed = Uri.withAppendedPath(ESMediaContentJob.OBSERVED_URI, "42");
        activity.getContentResolver().notifyChange(changed, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(changed + "\n", ((TextView) activity.findViewById(R.id.log_view)).getText().toString());
        // Closing the screen stops the logging.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(ESMediaContentJob.OBSERVED_URI).isEmpty());
    }

    @Test
    public void layoutHandlers() {
        TestActivity activity = open();
        // The list dialog's message must contain both the success text and the failure text.
        tap(activity, "Add to list text");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Added to the list") && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Could not add to the list"));
        tap(activity, "Blob download toast");
        assertEquals("This file cannot be downloaded", ShadowToast.getTextOfLatestToast());

        tap(activity, "Premium splash");
        // The premium splash intent must carry a PremiumInfo parcelable under "info" with this
        // exact product id.
        Intent premium = nextStarted(activity);
        assertEquals(PremiumSplashActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("es_premiun_global1m_1211", ((PremiumInfo) premium.getParcelableExtra("info")).productId);

        // The explorer must exist before the guide tap. The handler finishes this screen and sets
        // the swipe tip on the explorer's hori_guide view.
        FileExplorerActivity explorer = Robolectric.setupActivity(FileExplorerActivity.class);
        tap(activity, "Horizontal guide");
        assertTrue(activity.isFinishing());
        assertEquals("Tip: swipe left or right to switch windows",
                ((TextView) explorer.findViewById(R.id.hori_guide)).getText().toString());
    }

    /** Taps the button with this text, as a user would: its android:onClick handler runs. */
    private static void tap(TestActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches a case-insensitive substring of the text, so the first match
        // in the view tree is clicked. found.get(0) throws when no view matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
