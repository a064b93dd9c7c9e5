/*
 * Lists the required storage permissions, collects those checkSelfPermission reports as not
 * granted, and counts an empty result as having them all. PermissionActivity uses hasPermissions
 * to decide whether to ask and getMissing to build the request.
 */
package com.permission.runtime;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /** The permissions the app needs before it starts. */
    static final String[] REQUIRED = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean hasPermissions(Context context) {
        return getMissing(context).length == 0;
    }

    static String[] getMissing(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
