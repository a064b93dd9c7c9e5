/*
 * Builds a four-line text, read fresh on each call: the package name, the version name, the
 * Android release with its SDK level, and the device maker and model.
 */
package com.pelvorix.android.pop.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvorix.android.pop.FexApplication;

/** The app's and the device's information, for the internal test screen. */
public class InfoProvider {
    public static String getInfoText() {
        FexApplication app = FexApplication.getInstance();
        String version;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Example: the text then reads "Version: ?" while the other lines are built as usual.
            version = "?";
        }
        return "Package: " + app.getPackageName() + "\n"
                + "Version: " + version + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
