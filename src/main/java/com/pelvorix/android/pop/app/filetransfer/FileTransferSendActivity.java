/*
 * Shows a radar-style screen that finds nearby peer devices and hands the chosen one to
 * FileTransferProcessActivity, which carries out the actual sending. Callers put file entries into
 * the static pendingFileNames list through sendFiles or launchWithFiles. Share intents fill the
 * same list from content or file URIs. onCreate wires a TransferController whose listener feeds
 * found peers into discoveredPeers and the IconFrameView. Clicking a peer either opens the
 * transfer at once or first joins the peer's access point. A single Handler runs two timers: a
 * 20-second check for finding no peers and a 60-second limit on connecting.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.view.IconFrameView;
import com.pelvorix.android.pop.app.filetransfer.view.RadarScanView;
import com.pelvorix.android.ui.dialog.CommonDialog;
import com.pelvorix.android.ui.view.ESToast;
import com.pelvorix.android.util.WifiUtils;
import com.pelvorix.android.view.SessionUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;

import app.taboola.ApkFile;
import app.taboola.BaseActivity;
import app.taboola.HostInfo;
import app.taboola.WifiApUtils.NameEncoder;
import app.taboola.SenderPrefs;
import app.taboola.TransferInfo;
import app.taboola.TransferObserver;
import app.taboola.TransferSession;

import java.util.ArrayList;
import java.util.List;

public class FileTransferSendActivity extends BaseActivity implements TransferObserver {
    /**
     * Holds one entry per file to send: the plain path, or for an ApkFile the path, a newline, and
     * then the label plus ".apk". The list is static, so it outlives the caller that filled it. It
     * is cleared only when the user confirms exit.
     */
    public static ArrayList<String> pendingFileNames = new ArrayList<>();
    public RadarScanView radarScanView;
    private IconFrameView iconFrameView;
    /**
     * Duplicates are kept out through HostInfo equality in addPeer. The idle check tests whether
     * this list is empty.
     */
    private List<HostInfo> discoveredPeers = new ArrayList<>();
    private ActionBar actionBar;
    private Toolbar toolbar;
    private View scanningView;
    private View idleView;
    private ImageView scanButton;
    private TextView apkShareLink;
    private TextView helpLink;
    private TransferSession transferSession;

    /**
     * The name dialog appears only when checkName is true and no name is saved. Because checkName
     * is also passed as retrySend, the dialog's OK button then launches this screen with the same
     * files.
     */
    public static void sendFiles(Activity activity, List<FileEntry> files, boolean checkName) {
        if (!AppConfig.getInstance().isNameSet() && checkName) {
            showDeviceNameDialog(activity, checkName, files);
        } else {
            launchWithFiles(activity, files);
        }
    }

    /**
     * Returns without showing anything when the activity is null or finishing. The OK handler
     * saves the name and dismisses only if the text is non-empty; otherwise it shows a toast and
     * calls no dismiss.
     */
    public static void showDeviceNameDialog(Activity activity, final boolean retrySend, final List<FileEntry> files) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog.Builder(activity).create();
        dialog.setTitle(activity.getString(R.string.transfer_device_name_title));

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.transfer_device_name_dialog, null);
        dialog.setContentView(dialogView);

        final EditText nameInput = dialogView.findViewById(R.id.transfer_name_input);
        // Limits the device name to 18 bytes, trimming inserted text so that it fits
        nameInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(18) {
                    // Limits the "name too long" toast to one per second for this filter instance.
                    private long lastToastTime = 0;

                    // Counts bytes with the platform default charset, which is UTF-8 on Android.
                    // It counts the kept text outside the replaced range dstart..dend and the
                    // incoming slice separately. Returning null accepts the input unchanged and
                    // returning "" rejects it. This override never calls LengthFilter's own
                    // filter, so the limit enforced is 18 bytes, not 18 characters.
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        int existingBytes = dest.subSequence(0, dstart).toString().getBytes().length;
                        existingBytes += dest.subSequence(dend, dest.length()).toString().getBytes().length;
                        int incomingBytes = source.subSequence(start, end).toString().getBytes().length;
                        // Once the kept text already uses 18 bytes or more, every insertion is
                        // refused.
                        if ((18 - existingBytes) <= 0) {
                            long now = System.currentTimeMillis();
                            if (now - lastToastTime > 1000) {
                                ESToast.show(activity, activity.getString(R.string.transfer_name_too_long), Toast.LENGTH_SHORT);
                                lastToastTime = now;
                            }
                            return "";
                        } else if ((18 - existingBytes) >= incomingBytes) {
                            return null;
                        } else {
                            // Drops one character at a time from the end of the incoming text
                            // until it fits. Example: 16 bytes kept and "abc" pasted gives last
                            // going from 3 to 2, and "ab" (2 bytes) makes exactly 18. With 17
                            // bytes kept and a 2-byte "é", last reaches start and "" is returned.
                            int last = end;
                            int remainingBytes = existingBytes;
                            if (end > start) {
                                while (remainingBytes + incomingBytes > 18) {
                                    last--;
                                    if (last <= start) {
                                        return "";
                                    }
                                    incomingBytes = source.subSequence(start, last).toString().getBytes().length;
                                }
                                return source.subSequence(start, last);
                            }
                            return "";
                        }
                    }
                }
        });
        // TextView applies input filters in setText, so the default name is held to the same byte
        // limit.
        nameInput.setText(activity.getString(R.string.transfer_default_device_name));

        final ImageView clearButton = dialogView.findViewById(R.id.transfer_name_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameInput.setText("");
            }
        });

        // This watcher is added after the default text is set. The clear button's first visibility
        // therefore comes from the layout until the text next changes.
        nameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (nameInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        dialog.setSingleButton(activity.getString(R.string.transfer_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(nameInput.getText())) {
                    AppConfig.getInstance().setDeviceName(nameInput.getText().toString());
                    AppConfig.getInstance().saveConfig();
                    dialog.dismiss();
                    // When the dialog was opened by this screen's onCreate, it restarts the radar
                    // that onCreate stopped, and retrySend is ignored.
                    if (activity instanceof FileTransferSendActivity) {
                        ((FileTransferSendActivity) activity).radarScanView.startAnimation();
                        ((FileTransferSendActivity) activity).startRadarScan();
                        return;
                    }
                    if (retrySend) {
                        FileTransferSendActivity.launchWithFiles(activity, files);
                    }
                    return;
                }
                ESToast.show(activity, activity.getString(R.string.transfer_name_empty), Toast.LENGTH_SHORT);
            }
        });
        dialog.show();
    }

    private Handler handler;
    private boolean peerSelected = false;

    /**
     * Reacts only to the terminal states DONE and FAILED. It posts message 1 to the handler, whose
     * handleMessage ignores it, and drops the session reference.
     */
    @Override
    public void onTransferStateChanged(TransferInfo session, int fileIndex, int finalState) {
        if (finalState == TransferSession.STATE_DONE || finalState == TransferSession.STATE_FAILED) {
            Message msg = Message.obtain(handler, 1, null);
            if (msg != null && handler != null) {
                handler.sendMessage(msg);
            }
            transferSession = null;
        }
    }

    /**
     * Runs 20 seconds after each startRadarScan. If no peer has been found by then, it stops
     * discovery and the animation and shows the idle view with its scan button. If any peer is
     * known, scanning keeps going.
     */
    private Runnable idleTimeoutTask = new Runnable() {
        public void run() {
            if (discoveredPeers.isEmpty()) {
                idleView.setVisibility(View.VISIBLE);
                scanningView.setVisibility(View.INVISIBLE);
                radarScanView.stopAnimation();
                stopRadarScan();
            }
        }
    };

    /**
     * Runs 60 seconds after connecting to an access-point peer starts. If onPeerConnected has not
     * set peerSelected by then, it cancels the connection, empties the peer icons and list, and
     * returns to the idle view. The radar stays invisible until the scan button shows it again.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        public void run() {
            if (!peerSelected) {
                ESToast.show(FileTransferSendActivity.this, getString(R.string.transfer_connect_failed), Toast.LENGTH_SHORT);
                transferController.cancelConnect();
                iconFrameView.clearPeers();
                discoveredPeers.clear();
                idleView.setVisibility(View.VISIBLE);
                scanningView.setVisibility(View.INVISIBLE);
            }
        }
    };

    private TransferController transferController;

    /**
     * Found and updated peers both go through addPeer, so an update for a peer that is already
     * equal to a listed one changes nothing. On connect, peerSelected stops any pending
     * scanTimeoutTask from acting.
     */
    private TransferController.Listener transferListener = new TransferController.Listener() {
        public void onPeerFound(HostInfo peer) {
            addPeer(peer);
        }

        public void onPeerUpdated(HostInfo peer) {
            addPeer(peer);
        }

        public void onPeerConnected(HostInfo peer) {
            peerSelected = true;
            openTransferProcess(peer);
        }
    };

    private void addPeer(HostInfo peer) {
        if (!discoveredPeers.contains(peer)) {
            discoveredPeers.add(peer);
            iconFrameView.addPeer(peer);
        }
    }

    private IconFrameView.Listener peerClickListener = new IconFrameView.Listener() {
        public void onPeerClick(HostInfo peer) {
            handlePeerClick(peer);
            StatisticsManager.getInstance().reportEvent("sender", "scan_user_click");
        }
    };

    /**
     * Peers in access-point mode need the device to be on their network. The current SSID is
     * encoded unless it starts with a quote, then compared with the encoded peer SSID. If they
     * differ, or the peer name encodes to null, the controller joins the peer and onPeerConnected
     * reports the result later. Other peers open directly with their own address and key.
     */
    private void handlePeerClick(HostInfo peer) {
        if (peer.apMode) {
            String currentSsid = WifiUtils.getCurrentSsid();
            String currentName = currentSsid != null && !currentSsid.startsWith("\"") ? NameEncoder.encode(currentSsid) : currentSsid;
            String peerName = NameEncoder.encode(peer.ssid);
            if (peerName == null || !peerName.equals(currentName)) {
                transferController.setTargetHost(peer);
                transferController.connect();
                radarScanView.stopAnimation();
                radarScanView.setVisibility(View.INVISIBLE);
                scheduleScanTimeout();
                return;
            }
            // Already joined the peer's access point, whose device is the network's gateway
            peer.address = transferController.getGatewayAddress();
            peer.key = transferController.getKey();
            openTransferProcess(peer);
            return;
        }

        openTransferProcess(peer);
    }

    /**
     * An empty file list leaves the previous pendingFileNames in place, so the screen opens with
     * whatever was stored before.
     */
    public static void launchWithFiles(Context context, List<FileEntry> files) {
        storePendingFiles(files);
        Intent intent = new Intent();
        intent.setClass(context, FileTransferSendActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns the support action bar after giving it the transfer background colour.
     */
    protected ActionBar setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getThemeHelper().getDrawable(R.color.transfer_actionbar_bg));
        return actionBar;
    }

    /**
     * Adds one entry to fileNames and returns true only when the URI resolves to a FileEntry. A
     * content URI from any authority other than "media" or com.pelvorix.files shows a toast and
     * finishes the activity.
     */
    private boolean collectSharedUri(List<String> fileNames, Uri uri) {
        String path;
        if (uri == null) {
            return false;
        }
        path = uri.getPath();
        FileSystemManager fileSystemHost = FileSystemManager.getInstance(this);
        String scheme = uri.getScheme();
        // For content URIs the file path comes from the "_data" column of the first row. Any other
        // scheme uses the URI's own path.
        if (scheme != null && scheme.startsWith("content")) {
            String contentPath;
            Cursor cursor = null;
            String contentHost = uri.getHost();
            if (contentHost.equals("media") || "com.pelvorix.files".equals(contentHost)) {
                try {
                    cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    if (cursor == null) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return false;
                    }
                    // The result of moveToNext is not checked. With no rows, getString throws, and
                    // the catch below closes the cursor and returns false.
                    cursor.moveToNext();
                    contentPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                path = contentPath;
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                ESToast.show(this, R.string.transfer_share_unsupported, Toast.LENGTH_LONG);
                finish();
                return false;
            }
        }
        // APK entries get the same "path, newline, label.apk" form that storePendingFiles
        // produces.
        FileEntry fileEntry = fileSystemHost.resolve(path);
        if (fileEntry != null) {
            if (fileEntry instanceof ApkFile) {
                ApkFile apkFile = (ApkFile) fileEntry;
                fileNames.add(apkFile.getPath() + "\n" + apkFile.getLabel() + ".apk");
            } else {
                fileNames.add(fileEntry.getPath());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true for SEND and SEND_MULTIPLE even when finish() has been called, and false for
     * any other action. With the fromEs extra, no URIs are read and pendingFileNames keeps what
     * the caller stored.
     */
    private boolean handleIncomingIntent() {
        String action = getIntent().getAction();
        ArrayList<String> fileNames = new ArrayList();
        boolean fromEs = getIntent().getBooleanExtra("fromEs", false);

        if ("android.intent.action.SEND".equals(action)) {
            if (!fromEs) {
                Uri stream = getIntent().getParcelableExtra("android.intent.extra.STREAM");
                if (stream == null) {
                    finish();
                } else if (!collectSharedUri(fileNames, stream)) {
                    finish();
                }
            }
        } else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
            if (!fromEs) {
                ArrayList<Uri> streams = getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (streams == null) {
                    finish();
                } else {
                    // A URI that fails calls finish() but does not stop the loop, so later URIs
                    // are still collected.
                    for (Uri stream : streams) {
                        if (!collectSharedUri(fileNames, stream)) {
                            finish();
                        }
                    }
                }
            }
        } else {
            return false;
        }

        // These statistics and the sender position are recorded for both share actions, including
        // fromEs launches.
        StatisticsManager.getInstance().recordEventOnce("act3", "es_sender_from_sharing");
        SenderPrefs.getInstance().setValue("sender_pos", "share", true);

        if (!fromEs) {
            // Share launches replace the pending list completely. If nothing was collected, the
            // list is left empty and the screen finishes.
            pendingFileNames.clear();
            if (fileNames.size() > 0) {
                pendingFileNames.addAll(fileNames);
            } else {
                finish();
            }
        }

        return true;
    }

    /**
     * Builds the full list first and replaces pendingFileNames only when at least one path was
     * produced.
     */
    public static void storePendingFiles(List<FileEntry> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) instanceof ApkFile) {
                ApkFile apkFile = (ApkFile) files.get(i);
                paths.add(apkFile.getPath() + "\n" + apkFile.getLabel() + ".apk");
            } else {
                paths.add(files.get(i).getPath());
            }
        }
        if (!paths.isEmpty()) {
            pendingFileNames.clear();
            pendingFileNames.addAll(paths);
        }
    }

    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Setup happens only when isReady() is true. onStart and onDestroy check the same condition,
     * so they never touch fields that were never set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isReady()) {
            setContentView(R.layout.transfer_send_activity);
            setTitle(getString(R.string.transfer_send_title));

            handler = new Handler() {
                public void handleMessage(Message msg) {
                }
            };

            transferController = new TransferController(this);
            transferController.setListener(transferListener);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            // Views must be bound before the name dialog can be shown, because its OK handler
            // restarts radarScanView.
            bindViews();

            boolean fromSharing = handleIncomingIntent();
            boolean nameSet = AppConfig.getInstance().isNameSet();

            // Only share launches ask for the name here. sendFiles asks before launching when its
            // caller requests the check.
            if (fromSharing && !nameSet) {
                radarScanView.stopAnimation();
                showDeviceNameDialog(this, false, null);
            } else {
                // Discovery starts 100 ms later through the handler. onDestroy's
                // removeCallbacksAndMessages cancels this start if the screen closes first.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startRadarScan();
                    }
                }, 100);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (isReady()) {
            if (transferSession != null) {
                transferSession.removeObserver(this);
            }
            // The pending scan start and timeout tasks would otherwise touch views and the
            // controller after destruction.
            handler.removeCallbacksAndMessages(null);
            // Stops discovery in case a scan is still running.
            transferController.stopDiscovery();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onStart() {
        super.onStart();
        if (isReady()) {
            actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getDrawable(getThemedContext(), R.color.transfer_back_tint));
        }
    }

    /**
     * Passes the peer's address, key and access-point flag to the transfer screen. It then
     * finishes this screen so it leaves the back stack.
     */
    private void openTransferProcess(HostInfo peer) {
        FileTransferProcessActivity.startTransferWithAp(this, false, peer.address, peer.key, peer.apMode);
        finish();
    }

    private void bindViews() {
        iconFrameView = findViewById(R.id.transfer_icon_frame);
        radarScanView = findViewById(R.id.transfer_radar);
        iconFrameView.setListener(peerClickListener);

        scanningView = findViewById(R.id.transfer_scanning_view);
        TextView warningText = findViewById(R.id.transfer_warning);
        // The same-network warning is shown only on API 25 (N_MR1) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(R.string.transfer_same_network_warning);
        } else {
            warningText.setVisibility(View.INVISIBLE);
        }

        idleView = findViewById(R.id.transfer_idle_view);
        scanButton = findViewById(R.id.transfer_scan_button);
        // A rescan shows the scanning view and radar again. startRadarScan then posts another
        // 20-second idle check.
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                idleView.setVisibility(View.INVISIBLE);
                scanningView.setVisibility(View.VISIBLE);
                radarScanView.setVisibility(View.VISIBLE);
                radarScanView.startAnimation();
                startRadarScan();
            }
        });

        apkShareLink = findViewById(R.id.transfer_apk_share);
        // setFlags replaces the whole flag set instead of adding to it.
        apkShareLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        apkShareLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(FileTransferSendActivity.this, ApkShareActivity.class));
                StatisticsManager.getInstance().reportEvent("sender", "scan_install_click");
            }
        });

        helpLink = findViewById(R.id.transfer_help);
        helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    private void startRadarScan() {
        transferController.startDiscovery();
        scheduleIdleCheck();
    }

    private void stopRadarScan() {
        transferController.stopDiscovery();
    }

    /**
     * Callbacks already posted are not removed first, so each scan adds its own pending check.
     */
    private void scheduleIdleCheck() {
        handler.postDelayed(idleTimeoutTask, 20000L);
    }

    private void scheduleScanTimeout() {
        handler.postDelayed(scanTimeoutTask, 60000L);
    }

    /**
     * Both back and the toolbar home button come here. Confirming clears the session and the
     * pending files before finishing; cancelling leaves everything as it was.
     */
    private void confirmExit() {
        new CommonDialog.Builder(this)
                .setTitle(R.string.transfer_exit_title)
                .setMessage(getString(R.string.transfer_exit_message))
                .setPositiveButton(R.string.transfer_exit_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SessionUtils.clearSession();
                        pendingFileNames.clear();
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.transfer_exit_cancel, null)
                .show();
    }

    /**
     * Shows the help layout in an untitled dialog whose single button only dismisses it.
     */
    private void showHelpDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.transfer_help_dialog);
        dialog.setSingleButton(getString(R.string.transfer_help_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
