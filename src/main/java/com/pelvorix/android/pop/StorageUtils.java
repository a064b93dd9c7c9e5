package com.pelvorix.android.pop;

import android.os.Environment;

public class StorageUtils {
    /** The root of the shared storage, without a trailing slash. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
