/*
 * A lazily made singleton holding the application context; the first getInstance call creates it,
 * and later calls ignore their argument. resolve returns null for a null or missing path, an
 * ApkFile labelled through getApkLabel for a file ending in .apk, and a FileObject for anything
 * else.
 */
package com.pelvorix.fs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;

import app.taboola.ApkFile;

/** Turns a path into the app's file object: an ApkFile for an Android package, null when absent. */
public class FileSystemManager {
    private static FileSystemManager instance;
    private final Context context;

    private FileSystemManager(Context context) {
        // Keeps the application context rather than the one passed, so the singleton holds no
        // reference to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FileSystemManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileSystemManager(context);
        }
        return instance;
    }

    public FileEntry resolve(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // The suffix test ignores case, so "Game.APK" counts; a folder with such a name does not.
        if (file.isFile() && path.toLowerCase().endsWith(".apk")) {
            return new ApkFile(file, getApkLabel(file));
        }
        return new FileObject(file);
    }

    /** The app name an APK file holds, else its file name without ".apk". */
    public String getApkLabel(File file) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo app = info.applicationInfo;
            // Setting both source paths to the archive lets loadLabel read the label and its
            // resources from the file itself, which isn't installed.
            app.sourceDir = file.getPath();
            app.publicSourceDir = file.getPath();
            return String.valueOf(app.loadLabel(context.getPackageManager()));
        }
        // Drops the last four characters, the ".apk" that resolve has already checked for:
        // "notes.apk" gives "notes".
        return file.getName().substring(0, file.getName().length() - 4);
    }
}
