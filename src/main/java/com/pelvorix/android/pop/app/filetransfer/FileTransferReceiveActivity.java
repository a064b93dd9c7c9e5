/*
 * Runs the receiving side of a file transfer: it shows a receive code, starts a FileReceiveServer
 * built from that code and the stored receive path, and makes the device reachable in one of two
 * ways. One is the current Wi-Fi network with a DeviceDiscovery announcing the code; the other is
 * a hotspot whose name carries the code. onCreate either runs setupReceiver directly or first
 * shows a setup dialog whose dismissal runs it. A settings screen opened from the hint can change
 * the mode, and onActivityResult reruns setup when it did. Before a hotspot starts, the previous
 * hotspot and Wi-Fi state is saved in fields, and onDestroy stops the servers and puts that state
 * back.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.taboola.BaseActivity;
import app.taboola.HotspotManager;

import com.pelvorix.android.pop.StorageUtils;
import com.pelvorix.android.pop.FeatureConfig;
import com.pelvorix.android.pop.PopSharedPreferences;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.CommonDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.WifiApUtils;
import com.pelvorix.android.widget.FileChooserDialog;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionRequester;

public class FileTransferReceiveActivity extends BaseActivity implements HotspotManager.HotspotListener{
    PopSharedPreferences settings;
    RippleView rippleView;
    private HotspotManager hotspotManager;
    private TextView codeText;
    private TextView hintText;

    /**
     * Receive code read from settings in setupReceiver; it goes to the receive server and the
     * announcer and is Base64-encoded into the hotspot name, so it must be set before
     * enableHotspot runs.
     */
    private String token;
    /**
     * Copy of the receive-via-Wi-Fi setting from the last setupReceiver run: true means the
     * current network is used and no hotspot is started; onActivityResult compares it with the
     * stored setting to detect a mode change.
     */
    private boolean hotspotEnabled = false;

    private DeviceDiscovery transferServer;
    private FileReceiveServer receiveServer;
    private WifiManager wifiManager;

    /**
     * These four are filled only in hotspot mode, before the hotspot starts, and are read by
     * restoreWifiState; wifiWasEnabled and savedWifiInfo are recorded only when no hotspot was
     * already running, so otherwise they stay false and null.
     */
    private boolean wifiWasEnabled;
    private boolean hotspotWasEnabled;
    private WifiConfiguration savedHotspotConfig;
    private WifiInfo savedWifiInfo;

    private Drawable homeIcon;
    private TextView statusText;

    private View loadingView;

    /**
     * Opens a single-select, folder-only chooser at the storage root and, on OK, writes the
     * current directory into the given view as a link.
     */
    private void showFolderPicker(final TextView view) {
        final boolean showHidden = settings.isShowHiddenFiles();
        FileObjectFilter filter = new FileObjectFilter() {
            @Override
            public boolean accept(FileObject file) {
                // Accepts only directories, and hides names starting with a dot unless the
                // hidden-files setting is on.
                if ((showHidden || !file.getName().startsWith(".")) && file.getFileType().isDirectory()) {
                    return true;
                }
                return false;
            }
        };

        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the dialog fills the width except on
        // large screens, where it wraps its content.
        int width = -1;
        if (FeatureConfig.isLargeScreen) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        final FileChooserDialog picker = new FileChooserDialog(this, StorageUtils.getRootPath(), filter, width);
        picker.setMultiSelect(false);
        picker.setFolderOnly(true);
        picker.setNeutralButton(getString(R.string.action_new_folder), null);
        picker.setDialogWidth(width);

        picker.setTitle(getString(R.string.file_transfer_setup_select_folder));

        picker.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedFolder = picker.getCurrentDirectory().getPath();
                // showSetupDialog later reads this back with getText().toString(), which drops the
                // link markup and leaves the plain path.
                view.setText(Html.fromHtml("<a href=\"ss\">" + selectedFolder + "</a>"));
                dialog.dismiss();
            }
        });

        picker.show();
    }

    private SpannableStringBuilder buildSettingsHint() {
        Object spanObj;
        String settingsString;
        // From Android 7.1 the appended text is only colored, not clickable; on older versions
        // tapping it opens the transfer settings with request code 2, which onActivityResult
        // handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            spanObj = new ForegroundColorSpan(getResources().getColor(R.color.blue_highlight));
            settingsString = getString(R.string.hotspot_disabled_hint_settings_link);
        } else {
            spanObj = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(FileTransferReceiveActivity.this, FileTransferSettingActivity.class);
                    intent.putExtra("isreceive", true);
                    startActivityForResult(intent, 2);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue_highlight));
                }
            };
            settingsString = getString(R.string.hotspot_disabled_hint_settings_link_old);
        }


        SpannableStringBuilder str = new SpannableStringBuilder(getString(R.string.hotspot_disabled_hint));
        // start is the length of the base hint, so the span covers only the appended settings
        // text; for a 40-character hint and a 10-character link it spans 40 to 50.
        int start = str.length();
        str.append(settingsString);
        int end = str.length();
        str.setSpan(spanObj, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    /**
     * Reads the current code and mode from settings, restarts the receive server and registers a
     * new hotspot manager with this activity as listener; it needs wifiManager, settings and the
     * views from onCreate to be set first.
     */
    private void setupReceiver() {
        token = settings.getReceiveCode();
        codeText.setText(token);

        // A second run (the mode changed in settings) first stops what the first one started.
        if (hotspotManager != null) {
            hotspotManager.release();
        }
        if (transferServer != null) {
            transferServer.stopReceiving();
            transferServer = null;
        }
        if (receiveServer != null) {
            receiveServer.stopServer();
        }
        // The server is recreated on each run, so a changed code or receive path takes effect.
        receiveServer = new FileReceiveServer(token, settings.getReceivePath());
        receiveServer.startServer();

        hotspotManager = new HotspotManager(this, this);
        hotspotManager.register();

        hotspotEnabled = settings.isReceiveViaWifi();
        if (hotspotEnabled) {
            hotspotManager.useWifiNetwork();

            transferServer = new DeviceDiscovery();
            transferServer.startAnnouncing(token);
            // getCurrentSsid returns an empty string when there is no Wi-Fi manager or connection
            // info, so the label then ends after the status text.
            statusText.setText(getString(R.string.device_txt_wifi_ap_status) + getCurrentSsid());

            hintText.setText(buildSettingsHint());
            // A transparent highlight avoids a colored box on tap, and LinkMovementMethod is what
            // lets the ClickableSpan used on older versions receive clicks.
            hintText.setHighlightColor(Color.TRANSPARENT);
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            hintText.setVisibility(View.VISIBLE);
        } else {
            // Previous state is saved before anything changes so restoreWifiState can undo it; a
            // running hotspot is turned off before enableHotspot starts one with the generated
            // name.
            hotspotWasEnabled = WifiApUtils.isWifiApEnabled();
            savedHotspotConfig = WifiApUtils.getWifiApConfiguration();
            if (hotspotWasEnabled) {
                WifiApUtils.disableWifiAp();
            } else {
                wifiWasEnabled = wifiManager.isWifiEnabled();
                if (wifiWasEnabled) {
                    savedWifiInfo = wifiManager.getConnectionInfo();
                }
            }

            hintText.setVisibility(View.INVISIBLE);
            enableHotspot();
        }
    }

    private String getCurrentSsid() {
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return "";
        } else {
            return info.getSSID();
        }
    }

    private void enableHotspot() {
        // Below Android 8 WRITE_SETTINGS must be granted; when it is missing it is requested, a
        // grant calls this method again so the check passes and the hotspot starts, and a denial
        // closes the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !PermissionRequester.isGranted(this, Manifest.permission.WRITE_SETTINGS)) {
            PermissionRequester.Builder.with(this).permission(Manifest.permission.WRITE_SETTINGS).request(new PermissionCallback() {
                @Override
                public void onGranted() {
                    enableHotspot();
                }

                @Override
                public void onDenied() {
                    finish();
                }
            });

            return;
        }

        // Only the SSID is set on the new configuration.
        WifiConfiguration hotspotConfig = new WifiConfiguration();
        hotspotConfig.SSID = buildHotspotName();
        hotspotManager.startHotspot(hotspotConfig);
    }

    /**
     * Releases the hotspot manager and undoes what setupReceiver changed, using the fields it
     * saved.
     */
    private void restoreWifiState() {
        if (hotspotManager != null) {
            hotspotManager.release();
        }
        // The hotspot is disabled in both modes; Wi-Fi is then turned back on and the saved
        // network reconnected only if Wi-Fi was on before.
        WifiApUtils.disableWifiAp();

        if (wifiWasEnabled) {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(true);
                if (savedWifiInfo != null) {
                    wifiManager.enableNetwork(savedWifiInfo.getNetworkId(), true);
                }
            }
        }
        // A hotspot that was running is started again with its saved configuration; otherwise the
        // saved configuration is only written back, leaving the hotspot off with its earlier
        // settings.
        if (savedHotspotConfig != null) {
            if (hotspotWasEnabled && hotspotManager != null) {
                hotspotManager.startHotspot(savedHotspotConfig);
            } else {
                WifiApUtils.setWifiApConfiguration(savedHotspotConfig);
            }
        }
    }

    // SSID is the Base64 of a stored random prefix and the Base64 of the receive code, joined by "_"
    private String buildHotspotName() {
        // The prefix is made once and reused from settings, so only the part after the underscore
        // follows the code; for example a prefix of -a7 encodes to LWE3 and a code of 1234 to
        // MTIzNA==, giving LWE3_MTIzNA==.
        String prefix = null;
        String suffix = null;
        try {
            prefix = settings.getHotspotPrefix();
            if (TextUtils.isEmpty(prefix)) {
                String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                // Math.random() scaled by the 62-character length and truncated gives an index
                // from 0 to 61.
                char c1 = str.charAt((int) (Math.random() * str.length()));
                char c2 = str.charAt((int) (Math.random() * str.length()));
                prefix = "-" + c1 + c2;
                prefix = Base64.encodeToString(prefix.getBytes(), Base64.NO_WRAP);
                settings.setHotspotPrefix(prefix);
            }
            suffix = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
        } catch (Exception e){
            e.printStackTrace();
        }
        return prefix + "_" + suffix;
    }

    /**
     * Shows the receive folder and hotspot option, saves them on confirm, and starts the receiver
     * when the dialog closes.
     */
    private void showSetupDialog() {
        final CommonDialog setupDialog = new CommonDialog(this);
        setupDialog.setContentView(R.layout.transfer_setup_dialog_layout);

        final TextView linkText = setupDialog.findViewById(R.id.paths);
        final AppCompatCheckBox checkBox = setupDialog.findViewById(R.id.checkbox_hotspot);

        linkText.setText(Html.fromHtml("<a href=\"ss\">" + settings.getReceivePath() + "</a>"));
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPicker(linkText);
            }
        });

        setupDialog.setTitle(getString(R.string.file_transfer_setup_title));
        setupDialog.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is either the stored path or the one written by the folder picker.
                String path = linkText.getText().toString();
                settings.setReceivePath(path);
                settings.setReceiveSetupOption(checkBox.isChecked());

                dialog.dismiss();
            }
        });
        setupDialog.setNegativeButton(getString(R.string.confirm_cancel), null);
        setupDialog.show();
        // Both buttons dismiss the dialog, so setupReceiver runs after confirm and after cancel
        // alike; cancel just keeps the stored path and option.
        setupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadingView.setVisibility(View.VISIBLE);
                setupReceiver();
            }
        });
    }

    @Override
    protected ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    @Override
    public void onHotspotStateChanged(int status) {
        // States other than enabled and disabled leave the status text unchanged.
        switch (status) {
            // Enabled shows the SSID from the manager's configuration and is skipped when the
            // manager has none.
            case HotspotManager.STATE_ENABLED:
                WifiConfiguration hotspotConfig = hotspotManager.getHotspotConfig();
                if (hotspotConfig != null) {
                    statusText.setText(getString(R.string.device_txt_wifi_ap_status) + hotspotConfig.SSID);
                }
                break;
            case HotspotManager.STATE_DISABLED:
                // Disabled changes the text only in hotspot mode, so the Wi-Fi SSID line set in
                // setupReceiver is kept.
                if (!hotspotEnabled) {
                    statusText.setText(getString(R.string.device_wifi_ap_disabled));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the settings screen opened from the hint; setup reruns only on
        // RESULT_OK and when the stored mode differs from the one in use, so other changes made
        // there wait for the next setupReceiver run.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                boolean contrastHotspotEnabled = settings.isReceiveViaWifi();
                if (hotspotEnabled != contrastHotspotEnabled) {
                    setupReceiver();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transfer_outstanding_activity_receive);
        setTitle(getString(R.string.action_transfer));

        // The application context is used for the Wi-Fi service; wifiManager and settings are set
        // here before setupReceiver or showSetupDialog can run.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        settings = PopSharedPreferences.getInstance();

        ThemeManager theme = getThemeManager();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundDrawable(theme.getDrawable(R.drawable.actionbar_top_bg_repeat));
        // The tinted back icon is kept in a field and applied in onStart.
        homeIcon = theme.getColoredDrawable(getIconTint(), R.drawable.ic_actionbar_back);

        rippleView = findViewById(R.id.ripple_view);
        statusText = findViewById(R.id.status_text);
        codeText = findViewById(R.id.code_text);
        hintText = findViewById(R.id.hint_text);
        TextView hintText2 = findViewById(R.id.hint_text_2);
        // From Android 7.1 a second hint line is shown, matching the non-clickable settings text
        // built in buildSettingsHint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            hintText2.setVisibility(View.VISIBLE);
            hintText2.setText(R.string.hotspot_disabled_hint_settings_android_s);
        } else {
            hintText2.setVisibility(View.INVISIBLE);
        }

        boolean shouldSetup = settings.isShowReceiveSetup();
        loadingView = findViewById(R.id.loading_view);

        // When the setup dialog is due, the loading view stays hidden until the dialog's dismiss
        // listener shows it and calls setupReceiver.
        if (shouldSetup) {
            loadingView.setVisibility(View.INVISIBLE);
            showSetupDialog();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            setupReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Announcing and receiving stop before the Wi-Fi state is restored.
        if (transferServer != null) {
            transferServer.stopReceiving();
        }
        if (receiveServer != null) {
            receiveServer.stopServer();
        }
        restoreWifiState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setHomeAsUpIndicator(homeIcon);
        // The ripple runs only while the activity is visible; onStop stops it.
        rippleView.startRipple();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rippleView.stopRipple();
    }
}
