/*
 * Has no screen of its own. It wraps the installed package file from sourceDir, with the app's
 * label, in an ApkFile, stores it as the send screen's pending files, and finishes at once.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.os.Bundle;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.taboola.ApkFile;

/**
 * Makes this app's own package the file to send, so that a device without the app can install it,
 * and goes back to the send screen.
 */
public class ApkShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File apk = new File(getApplicationInfo().sourceDir);
        List<FileEntry> files = new ArrayList<>();
        files.add(new ApkFile(apk, String.valueOf(getApplicationInfo().loadLabel(getPackageManager()))));
        // The list given here holds only this package, built fresh on each launch.
        FileTransferSendActivity.storePendingFiles(files);
        finish();
    }
}
