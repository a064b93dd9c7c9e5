/*
 * Shows and edits three file-transfer settings (the device name, the save folder and whether
 * transfer requires Wi-Fi), each read from and written back to the AppPreferences singleton.
 * onCreate fills the rows from the stored values and wires one listener per row: a dialog with a
 * byte-limited text field for the name, a folder-only chooser for the path, and a checkbox handler
 * for Wi-Fi. Name and path edits store the preference before updating the row's label. When opened
 * with the "isreceive" extra, each Wi-Fi change also sets RESULT_OK for the caller.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.StorageUtils;
import com.pelvorix.android.ui.dialog.CommonDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ESToast;
import com.pelvorix.android.widget.FolderChooserDialog;
import com.pelvorix.fs.FileObjectFilter;

import app.taboola.BaseActivity;
import app.taboola.StatsReporter;

public class FileTransferSettingActivity extends BaseActivity {
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Taken from the "isreceive" intent extra, false when absent; when true, Wi-Fi changes set
     * RESULT_OK on this activity.
     */
    private boolean isReceive = false;
    LinearLayout nameLayout;
    LinearLayout pathLayout;
    CheckBox wifiCheckBox;
    TextView nameText;
    TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_setting_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        isReceive = getIntent().getBooleanExtra("isreceive", false);
        nameLayout = findViewById(R.id.transfer_name_row);
        pathLayout = findViewById(R.id.transfer_path_row);
        wifiCheckBox = findViewById(R.id.transfer_wifi_checkbox);
        nameText = findViewById(R.id.transfer_name_text);
        pathText = findViewById(R.id.transfer_path_text);
        // Rows start from the stored values; nothing is written until a dialog or the checkbox
        // changes it.
        nameText.setText(AppPreferences.getInstance().getTransferDeviceName());
        pathText.setText(AppPreferences.getInstance().getTransferSavePath());
        wifiCheckBox.setChecked(AppPreferences.getInstance().isTransferWifiEnabled());
        nameLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh dialog and view are built on every tap, so the field starts from
                        // the stored name rather than from an earlier unsaved edit.
                        final CommonDialog dialog = new CommonDialog.Builder(FileTransferSettingActivity.this).create();
                        dialog.setTitle(getString(R.string.transfer_device_name_title));
                        final View dialogView = LayoutInflater.from(FileTransferSettingActivity.this).inflate(R.layout.transfer_device_name_dialog, null);
                        dialog.setContentView(dialogView);
                        final EditText editText = dialogView.findViewById(R.id.transfer_name_input);
                        // limits the name to 18 bytes of its encoded form
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {

                            // Time of the last too-long toast, so rejected keystrokes raise at
                            // most one toast per second.
                            private long lastToastTime = 0L;

                            // Overrides LengthFilter.filter without calling super, so the 18 given
                            // to the constructor is not applied as a character count and only the
                            // byte budget below counts. Returning null keeps the input unchanged,
                            // "" drops it, and any other sequence replaces it.
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Bytes of the text that stays: everything before dstart and after
                                // dend, because the [dstart, dend) range is being replaced.
                                // getBytes() uses the platform default charset, so on Android a
                                // character such as é counts as two bytes.
                                int oldLength = dest.subSequence(0, dstart).toString().getBytes().length;
                                oldLength += dest.subSequence(dend, dest.length()).toString().getBytes().length;
                                int sourceLength = source.subSequence(start, end).toString().getBytes().length;
                                int leftSourceLength = 18 - oldLength;
                                // No bytes left, so the whole input is rejected.
                                if (leftSourceLength <= 0) {
                                    long current = System.currentTimeMillis();
                                    if (current - lastToastTime > 1000L) {
                                        ESToast.show(FileTransferSettingActivity.this, getString(R.string.transfer_name_too_long), Toast.LENGTH_SHORT);
                                        lastToastTime = current;
                                    }
                                    return "";
                                } else if (leftSourceLength >= sourceLength) {
                                    // The input fits in the remaining bytes and is accepted as
                                    // typed.
                                    return null;
                                } else if (end > start) {
                                    // Too long, so one trailing character is dropped at a time
                                    // until the bytes fit. Example: 16 bytes kept and "xyz" pasted
                                    // leaves 2 bytes, so end steps back once and "xy" is inserted.
                                    // If even one character is too big, such as a two-byte é with
                                    // 1 byte left, end reaches start and nothing is inserted.
                                    int keep;
                                    for (keep = sourceLength; keep > leftSourceLength; ) {
                                        --end;
                                        if (end <= start) {
                                            return "";
                                        }
                                        keep = source.subSequence(start, end).toString().getBytes().length;
                                    }
                                    return source.subSequence(start, end);
                                } else {
                                    return "";
                                }
                            }
                        }});
                        // Set after the filters, and TextView.setText runs input filters, so a
                        // stored name longer than 18 bytes is trimmed here with the whole 18-byte
                        // budget free.
                        editText.setText(AppPreferences.getInstance().getTransferDeviceName());
                        final ImageView clearButton = dialogView.findViewById(R.id.transfer_name_clear);
                        clearButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        editText.setText("");
                                    }
                                }
                        );
                        // Added after the initial setText, so it reacts only to later edits;
                        // INVISIBLE keeps the button's space in the row when the field is empty.
                        editText.addTextChangedListener(
                                new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if (editText.getText().length() > 0) {
                                            clearButton.setVisibility(View.VISIBLE);
                                        } else {
                                            clearButton.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                        );
                        dialog.setSingleButton(getString(R.string.transfer_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name only raises a toast and stores nothing. A
                                // non-empty name is stored, the change notice is sent after the
                                // write, the dialog closes and the row shows the new name.
                                if (TextUtils.isEmpty(editText.getText())) {
                                    ESToast.show(FileTransferSettingActivity.this, getString(R.string.transfer_name_empty), Toast.LENGTH_SHORT);
                                } else {
                                    final String val = editText.getText().toString();
                                    AppPreferences.getInstance().setTransferDeviceName(val);
                                    AppPreferences.getInstance().notifyTransferDeviceNameChanged();
                                    // dialog here is the DialogInterface passed to the button,
                                    // which shadows the outer CommonDialog.
                                    dialog.dismiss();
                                    nameText.setText(val);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
        );
        pathLayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The stats event is reported on every tap, even if the chooser is then
                        // cancelled.
                        StatsReporter.report(FileTransferSettingActivity.this, "sender", "setpath");
                        // filter handed to the folder chooser
                        FileObjectFilter folderFilter =
                                new FileObjectFilter(AppPreferences.getInstance().isShowHiddenFiles()) {
                                };
                        // Opens at StorageUtils.getRootPath(); setShowFiles(false) below keeps
                        // files out of the list so only folders can be picked.
                        final FolderChooserDialog pathDialog =
                                new FolderChooserDialog(
                                        FileTransferSettingActivity.this,
                                        StorageUtils.getRootPath(),
                                        folderFilter,
                                        7);
                        pathDialog.setShowFiles(false);
                        pathDialog.setCancelable(true);
                        // Cancel has no listener, so closing this way leaves the stored path and
                        // the row unchanged.
                        pathDialog.setNegativeButton(getString(R.string.transfer_cancel), null);
                        pathDialog.setSelectionMode(7);
                        pathDialog.setTitle(getString(R.string.transfer_choose_save_folder));
                        pathDialog.setPositiveButton(getString(R.string.transfer_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Saves whatever folder the chooser is showing when OK is
                                        // pressed.
                                        String path = pathDialog.getCurrentFolder().getPath();
                                        AppPreferences.getInstance().setTransferSavePath(path);
                                        pathText.setText(path);
                                        dialog.dismiss();
                                    }
                                });
                        pathDialog.show();
                    }
                }
        );
        wifiCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        StatsReporter.report(FileTransferSettingActivity.this, "sender", "setwifi");

                        // On API 25 (N_MR1) and later, turning Wi-Fi off is refused: a message
                        // dialog is shown and the box is re-checked. That setChecked(true) changes
                        // the state, so this listener runs again with isChecked true, takes the
                        // else branch, stores true and reports the stats event a second time.
                        // Below API 25 the new state is stored as chosen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !isChecked) {
                            new CommonDialog.Builder(FileTransferSettingActivity.this).setMessage(R.string.transfer_wifi_only_message).setSingleButton(R.string.transfer_wifi_only_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).show();
                            wifiCheckBox.setChecked(true);
                        } else {
                            AppPreferences.getInstance().setTransferWifiEnabled(isChecked);
                        }
                        // Set on every change, checked or not, so the caller gets RESULT_OK with
                        // no data once anything was toggled.
                        if (isReceive) {
                            FileTransferSettingActivity.this.setResult(Activity.RESULT_OK, null);
                        }
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // actionBar comes from onCreate, which runs before onStart; the up indicator is re-tinted
        // on each start.
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getNavigationIcon(), R.color.transfer_back_tint));
    }
}
