package com.pelvorix.android.pop.app.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.PopSharedPreferences;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.view.IconFrameView;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.taboola.HostInfo;
import app.taboola.NetConstants;
import app.taboola.TransferInfo;
import app.taboola.TransferSession;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    /**
     * Address the receiving side runs on; setUp and startReceiver make it the default local
     * address.
     */
    private static final String RECEIVER = "127.0.0.1";
    /**
     * Address for the sending side, so sender and receiver sockets never share one address.
     */
    private static final String SENDER = "127.0.0.2";
    /**
     * Fresh temporary folder per test; it holds the source files and the "received" folder.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The settings stores belong to the application of the test that made them.
        org.robolectric.util.ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        // The sender-side preferences singleton is cleared for the same reason as the one above.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.taboola.SenderPrefs.class, "instance", null);
        NetConstants.localAddress = RECEIVER;
        dir = Files.createTempDirectory("transfer").toFile();
        // pendingFileNames is static and outlives each activity, so it must be emptied or earlier
        // tests' files would be counted.
        FileTransferSendActivity.pendingFileNames.clear();
    }

    /**
     * Controllers created through start(), kept so tearDown can finish any a test left running.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Sets the shared address back to null so no later code picks up this test's address.
        NetConstants.localAddress = null;
    }

    /**
     * setup() runs create, start and resume, so the returned activity is already showing its first
     * dialog or scan.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /**
     * Polls the condition about every 50 ms for up to 15 s and fails with "timed out" after that.
     * Each round advances the main looper by 50 ms for posted UI work. It also sleeps 50 ms of
     * real time so socket threads can make progress.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click runs whatever the button handler posted, such as dismissing the
     * dialog or updating the screen.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File receiveFolder() {
        return new File(dir, "received");
    }

    /**
     * Prepares a receiver that skips the first-run setup dialog and saves into receiveFolder(),
     * then launches it.
     */
    private ActivityController<FileTransferReceiveActivity> startReceiver() {
        NetConstants.localAddress = RECEIVER;
        PopSharedPreferences.getInstance().setReceivePath(receiveFolder().getPath());
        PopSharedPreferences.getInstance().setReceiveSetupOption(false);
        return start(FileTransferReceiveActivity.class, null);
    }

    @Test
    public void receiveScreenAsksSetupFirstThenAnnouncesItsCodeAndStopsOnLeaving() throws Exception {
        // With no receive path stored yet, the screen opens on its setup dialog instead of
        // starting to receive.
        ActivityController<FileTransferReceiveActivity> controller = start(FileTransferReceiveActivity.class, null);
        FileTransferReceiveActivity activity = controller.get();
        AlertDialog setup = latestDialog();
        assertTrue(setup.isShowing());
        TextView paths = setup.findViewById(R.id.paths);
        paths.setText(receiveFolder().getPath());
        click(setup, DialogInterface.BUTTON_POSITIVE);

        assertFalse(PopSharedPreferences.getInstance().isShowReceiveSetup());
        assertEquals(receiveFolder().getPath(), AppPreferences.getInstance().getTransferSavePath());
        String code = PopSharedPreferences.getInstance().getReceiveCode();
        assertEquals(code, ((TextView) activity.findViewById(R.id.code_text)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.status_text)).getText().toString().startsWith("Network: "));
        assertTrue(((TextView) activity.findViewById(R.id.hint_text)).getText().toString().endsWith("open Settings"));

        // A new ServerSocket on the receive port and a DatagramSocket on 6123 are bound at the
        // receiver address in a loop. A BindException means one is still held, so the loop retries
        // until both bind.
        controller.pause().stop().destroy();
        // Leaving frees the receive port and the reply port for the next session (probes that
        // the earlier tests' scans still have in flight may hold them a moment longer).
        waitFor(() -> {
            try {
                new java.net.ServerSocket(NetConstants.port, 1, java.net.InetAddress.getByName(RECEIVER)).close();
                new java.net.DatagramSocket(new java.net.InetSocketAddress(RECEIVER, 6123)).close();
                return true;
            } catch (java.net.BindException e) {
                return false;
            }
        });
    }

    @Test
    public void hotspotModeNamesTheHotspotAfterTheCodeAndShowsItOffWhenRefused() {
        // The receive-setup option is set to true before launch; the screen then builds a hotspot
        // configuration.
        PopSharedPreferences.getInstance().setReceiveSetupOption(true);
        ActivityController<FileTransferReceiveActivity> controller = start(FileTransferReceiveActivity.class, null);
        FileTransferReceiveActivity activity = controller.get();
        // The hotspot settings are read by reflection from the activity's private hotspotManager
        // field.
        String ssid = ((app.taboola.HotspotManager) org.robolectric.util.ReflectionHelpers.getField(activity, "hotspotManager")).getHotspotConfig().SSID;
        String code = PopSharedPreferences.getInstance().getReceiveCode();
        // The SSID holds an underscore-separated part after the first one, which must be the
        // receive code in Base64. NO_WRAP keeps a trailing newline out of the comparison.
        assertEquals(Base64.encodeToString(code.getBytes(), Base64.NO_WRAP), ssid.split("_")[1]);
        assertEquals(activity.getString(R.string.device_wifi_ap_disabled), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void settingsChangeFromReceiveScreenSetsUpAgainInTheNewMode() {
        ActivityController<FileTransferReceiveActivity> controller = startReceiver();
        FileTransferReceiveActivity activity = controller.get();
        AppPreferences.getInstance().setTransferWifiEnabled(false);
        // Delivers a RESULT_OK settings result after Wi-Fi transfer was switched off, and the
        // screen redoes its setup in hotspot mode.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.device_wifi_ap_disabled), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void settingsScreenSavesTheNameAndKeepsWifiOn() {
        Intent intent = new Intent().putExtra("isreceive", true);
        FileTransferSettingActivity activity = start(FileTransferSettingActivity.class, intent).get();
        activity.findViewById(R.id.transfer_name_row).performClick();
        AlertDialog dialog = latestDialog();
        EditText input = dialog.findViewById(R.id.transfer_name_input);
        input.setText("");
        // An empty name is refused with a toast and the dialog stays open.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.transfer_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        input.setText("abcdefghijklmnopqrstuvwxyz");
        // The input field caps the text at 18 characters: of the 26 letters typed only
        // "abcdefghijklmnopqr" is kept and then saved.
        assertEquals(18, input.getText().length());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("abcdefghijklmnopqr", AppPreferences.getInstance().getTransferDeviceName());
        assertTrue(com.pelvorix.android.pop.AppConfig.getInstance().isNameSet());

        CheckBox wifi = activity.findViewById(R.id.transfer_wifi_checkbox);
        // Unchecking is undone right away: the box stays checked, the preference stays true and a
        // dialog explains the setting.
        wifi.setChecked(false);
        assertTrue(wifi.isChecked());
        assertTrue(AppPreferences.getInstance().isTransferWifiEnabled());
        assertEquals(activity.getString(R.string.transfer_wifi_only_message),
                shadowOf(latestDialog()).getMessage().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void sendingWithoutANameAsksForOneFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a saved device name, sendFiles first asks for one, prefilled with the default
        // name. The send activity starts only after the name is confirmed.
        FileTransferSendActivity.sendFiles(host, new ArrayList<FileEntry>(), true);
        AlertDialog dialog = latestDialog();
        EditText input = dialog.findViewById(R.id.transfer_name_input);
        assertEquals(host.getString(R.string.transfer_default_device_name), input.getText().toString());
        dialog.findViewById(R.id.transfer_name_clear).performClick();
        assertEquals("", input.getText().toString());
        input.setText("Phone");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Phone", AppPreferences.getInstance().getTransferDeviceName());
        assertEquals(FileTransferSendActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendScreenWithNoPeerOffersANewScanAndAsksBeforeLeaving() {
        NetConstants.localAddress = SENDER;
        AppPreferences.getInstance().setTransferDeviceName("Phone");
        ActivityController<FileTransferSendActivity> controller = start(FileTransferSendActivity.class, null);
        FileTransferSendActivity activity = controller.get();
        // After 21 simulated seconds with no peer found, the idle view with the scan button is
        // showing.
        ShadowLooper.idleMainLooper(21, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transfer_idle_view).getVisibility());
        activity.findViewById(R.id.transfer_scan_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transfer_scanning_view).getVisibility());

        // Back during a scan asks for confirmation; only the positive button finishes the screen.
        activity.onBackPressed();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendScreenShowsAReceiversHotspotFromTheScanAndJoinsItToSendToItsGateway() {
        NetConstants.localAddress = SENDER;
        AppPreferences.getInstance().setTransferDeviceName("Phone");
        // The SSID has the same two-part Base64 form the receiver builds. Its second part decodes
        // to the "4321" label expected on the icon.
        String ssid = Base64.encodeToString("-ab".getBytes(), Base64.NO_WRAP) + "_" + Base64.encodeToString("4321".getBytes(), Base64.NO_WRAP);
        ShadowWifiManager wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE));
        wifi.setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, "", "", 0, 0)));
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores an IPv4 address with the first octet in the lowest byte.
        dhcp.gateway = 0x0300007f; // 127.0.0.3
        wifi.setDhcpInfo(dhcp);
        FileTransferSendActivity activity = start(FileTransferSendActivity.class, null).get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        IconFrameView icons = activity.findViewById(R.id.transfer_icon_frame);
        assertEquals("4321", ((TextView) icons.getChildAt(0)).getText().toString());
        // The first tap only starts joining the hotspot. Setting a matching connection and
        // broadcasting NETWORK_STATE_CHANGED_ACTION then lets the screen see the join and open the
        // process screen.
        icons.getChildAt(0).performClick();
        wifi.setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent process = shadowOf(activity).getNextStartedActivity();
        assertEquals("127.0.0.3", process.getStringExtra("address"));
        // The process screen is told to send to the DHCP gateway in hotspot mode.
        assertTrue(process.getBooleanExtra("apMode", false));

        // Already joined, a tap sends to the gateway at once.
        activity = start(FileTransferSendActivity.class, null).get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((IconFrameView) activity.findViewById(R.id.transfer_icon_frame)).getChildAt(0).performClick();
        assertEquals("127.0.0.3", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void shareFromAnotherAppOfAFileIsPending() throws Exception {
        AppPreferences.getInstance().setTransferDeviceName("Phone");
        File file = new File(dir, "shared.txt");
        Files.write(file.toPath(), new byte[]{1});
        // A share intent from another app carries the file as a file Uri in EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
        ActivityController<FileTransferSendActivity> controller = start(FileTransferSendActivity.class, intent);
        // The shared file's path is queued as the only pending file, and the sharing origin is
        // logged as a statistics event.
        assertEquals(Collections.singletonList(file.getPath()), FileTransferSendActivity.pendingFileNames);
        assertTrue(StatisticsManager.getInstance().getEvents().contains("act3:es_sender_from_sharing"));
    }

    @Test
    public void shareOfAMissingFileClosesWithoutScanning() {
        AppPreferences.getInstance().setTransferDeviceName("Phone");
        // The shared Uri points to a file that was never written.
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(dir, "gone.txt")));
        ActivityController<FileTransferSendActivity> controller = start(FileTransferSendActivity.class, intent);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After destroy and 200 ms of idling, the transferController's discovery field is null, so
        // no device discovery is left running for the closed screen.
        assertNull(org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(controller.get(), "transferController"), "discovery"));
    }

    @Test
    public void discoveryFindsAnAnnouncingReceiverOnLoopbackAndRepliesOk() throws Exception {
        // localAddress is switched before each DeviceDiscovery is built, so the announcer and the
        // listener use different loopback addresses.
        NetConstants.localAddress = RECEIVER;
        DeviceDiscovery receiver = new DeviceDiscovery();
        receiver.startAnnouncing("4321");
        NetConstants.localAddress = SENDER;
        DeviceDiscovery sender = new DeviceDiscovery();
        final List<HostInfo> found = Collections.synchronizedList(new ArrayList<HostInfo>());
        sender.setListener(new DeviceDiscovery.DiscoveryListener() {
            @Override
            public void onDeviceFound(HostInfo hi) {
                found.add(hi);
            }
        });
        sender.startReceiving();
        try {
            waitFor(() -> !found.isEmpty());
            // The listener reports the announced code as the host name and the announcer's
            // address.
            assertEquals("4321", found.get(0).name);
            assertEquals(RECEIVER, found.get(0).address);
            // The "OK" reply stops the announcing.
            waitFor(() -> (Boolean) org.robolectric.util.ReflectionHelpers.getField(receiver, "stopped"));
        } finally {
            // Both sides are stopped even on failure so their sockets do not block later tests.
            sender.stopReceiving();
            receiver.stopReceiving();
        }
    }

    @Test
    public void scannerReportsAHostAnsweringTheHostnameProbe() throws Exception {
        NetConstants.localAddress = RECEIVER;
        // The receive server answers under the code "4321" and saves into the temp folder;
        // startServer must report success before scanning starts.
        FileReceiveServer server = new FileReceiveServer("4321", dir.getPath());
        assertTrue(server.startServer());
        NetConstants.localAddress = SENDER;
        final List<HostInfo> found = Collections.synchronizedList(new ArrayList<HostInfo>());
        // The scanner runs from the sender address and reports each host that answers its probe
        // with the host's address and code.
        HostScanner scanner = new HostScanner(RuntimeEnvironment.getApplication(), new HostScanner.ScanListener() {
            @Override
            public void onHostFound(HostInfo hi) {
                found.add(hi);
            }
        });
        scanner.start();
        try {
            waitFor(() -> !found.isEmpty());
            assertEquals(RECEIVER, found.get(0).address);
            assertEquals("4321", found.get(0).name);
        } finally {
            scanner.stop();
            // Stops the scan before the server, and does so even when an assertion fails.
            server.stopServer();
        }
    }

    @Test
    public void fileChosenOnTheSendSideArrivesWithTheSameBytes() throws Exception {
        ActivityController<FileTransferReceiveActivity> receiver = startReceiver();
        File file = new File(dir, "photo.jpg");
        // 100000 bytes from a Random seeded with 1 give the same data on every run, so a
        // byte-for-byte comparison is meaningful.
        byte[] bytes = new byte[100000];
        new java.util.Random(1).nextBytes(bytes);
        Files.write(file.toPath(), bytes);

        NetConstants.localAddress = SENDER;
        AppPreferences.getInstance().setTransferDeviceName("Phone");
        // Queues the file in the static pending list that the send screen reads when it starts.
        FileTransferSendActivity.storePendingFiles(Collections.<FileEntry>singletonList(new FileObject(file)));
        ActivityController<FileTransferSendActivity> sender = start(FileTransferSendActivity.class, null);
        final IconFrameView icons = sender.get().findViewById(R.id.transfer_icon_frame);
        // Waits until discovery has placed the running receiver on the send screen; its icon is
        // labelled with the receiver's code.
        waitFor(() -> icons.getChildCount() > 0);
        assertEquals(PopSharedPreferences.getInstance().getReceiveCode(), ((TextView) icons.getChildAt(0)).getText().toString());
        icons.getChildAt(0).performClick();

        // Robolectric only records the intent the tap started, so the process screen is launched
        // by hand with that intent.
        Intent process = shadowOf(sender.get()).getNextStartedActivity();
        FileTransferProcessActivity progress = start(FileTransferProcessActivity.class, process).get();
        final File received = new File(receiveFolder(), "photo.jpg");
        // The progress text is taken as the first child of the content view.
        final TextView status = (TextView) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        // The transfer is complete once the status reads the "done" string; only then is the
        // received file read back.
        waitFor(() -> progress.getString(R.string.transfer_done).equals(status.getText().toString()));
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
    }

    @Test
    public void transferToADeviceThatIsNotThereFails() throws Exception {
        File file = new File(dir, "a.txt");
        Files.write(file.toPath(), new byte[]{1});
        // Nothing is listening at the receiver address in this test, so the session cannot
        // connect.
        TransferSession session = new TransferSession(new TransferInfo(RECEIVER, null, Collections.singletonList(file.getPath())));
        // A one-element array lets the observer lambda store the latest state it reports.
        final int[] last = {0};
        session.addObserver((info, index, state) -> last[0] = state);
        // run() is called on the test thread, so every observer call has happened when it returns.
        session.run();
        assertEquals(TransferSession.STATE_FAILED, last[0]);
    }

    /**
     * Idles first so the toolbar menu is inflated before its items are read by index.
     */
    private static void tapMenu(Activity activity, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The entries' listeners leave the click unconsumed, so the result is not read.
        ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(index), 0);
    }

    @Test
    public void fileSelectionSendsTheCheckedFilesOfTheCurrentTab() throws Exception {
        // Two files are written into the storage root, which the first selection tab lists.
        File root = new File(com.pelvorix.android.pop.StorageUtils.getRootPath());
        root.mkdirs();
        Files.write(new File(root, "a.txt").toPath(), new byte[]{1});
        Files.write(new File(root, "b.txt").toPath(), new byte[]{2});
        ActivityController<TransferFileSelectActivity> controller = start(TransferFileSelectActivity.class, null);
        final TransferFileSelectActivity activity = controller.get();
        // The pager shows one tab per entry in paths plus five more.
        assertEquals(activity.paths.size() + 5, activity.pagerAdapter.getCount());
        // The file list fills in asynchronously, so the test waits for both files.
        waitFor(() -> activity.currentPage.getItemCount() == 2);

        // The action bar's entries: select all, unselect all, invert.
        TextView confirm = activity.findViewById(R.id.transfer_confirm);
        // Inverting an empty selection checks both files, so the button reads "(2)". Unselect all
        // then disables it. Select all checks both again before confirming.
        tapMenu(activity, 2);
        assertEquals(activity.getString(R.string.transfer_send_button) + " (2)", confirm.getText().toString());
        tapMenu(activity, 1);
        assertFalse(confirm.isEnabled());
        tapMenu(activity, 0);
        confirm.performClick();
        // Confirming queues both checked paths and opens the send screen.
        assertEquals(2, FileTransferSendActivity.pendingFileNames.size());
        assertEquals(FileTransferSendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
