/*
 * Lists the storage roots: first the shared storage root, then each app-specific external files
 * folder cut back to the part before "/Android/".
 */
package com.pelvorix.android.pop;

import android.os.Environment;

public class StorageUtils {
    /** The root of the shared storage, without a trailing slash. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The roots of the mounted storage volumes, the shared storage first; a list the caller may change. */
    public static java.util.List<String> getStoragePaths() {
        java.util.List<String> paths = new java.util.ArrayList<>();
        paths.add(getRootPath());
        for (java.io.File dir : FexApplication.getInstance().getExternalFilesDirs(null)) {
            // A null entry gives -1 and is skipped, and so is a path starting with "/Android/".
            // For example, "/storage/X/Android/data/p/files" cuts to "/storage/X". The contains
            // check drops a root that is already listed.
            int end = dir == null ? -1 : dir.getAbsolutePath().indexOf("/Android/");
            if (end > 0 && !paths.contains(dir.getAbsolutePath().substring(0, end))) {
                paths.add(dir.getAbsolutePath().substring(0, end));
            }
        }
        return paths;
    }
}
