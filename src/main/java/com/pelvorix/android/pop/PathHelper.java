/*
 * Compares the path by exact string equality with the storage root, so the root written with a
 * trailing slash falls through to the folder name.
 */
package com.pelvorix.android.pop;

import java.io.File;

/** Names for paths as the user sees them. */
public class PathHelper {
    /** "Internal storage" for the storage root, else the folder's own name. */
    public static String getDisplayName(String path) {
        if (path.equals(StorageUtils.getRootPath())) {
            return FexApplication.getInstance().getString(R.string.transfer_internal_storage);
        }
        return new File(path).getName();
    }
}
