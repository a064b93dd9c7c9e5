/*
 * On create, reads from its own preferences whether the user ever refused, and when a required
 * permission is missing asks for the missing ones. The answer arrives in
 * onRequestPermissionsResult, which rechecks all required permissions rather than reading the
 * grant array, tells onPermissionsResult, then either calls onAllPermissionsGranted or records the
 * refusal and shows the guide. The guide's buttons ask again, open the app's details settings or
 * finish the activity. Subclasses hook in through the empty methods.
 */
package com.permission.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.pelvorix.android.pop.R;

/**
 * An activity that asks for the app's required permissions when it is created without them. A
 * refusal shows a guide that offers the request again or the app's system settings.
 * {@link #firstRequest} is true until the user has refused once.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1001;
    private static final String PREFS_NAME = "permission_runtime";
    private static final String KEY_REFUSED = "refused";
    /**
     * Loaded from preferences in onCreate, so a refusal in an earlier run makes it false from the
     * start.
     */
    protected boolean firstRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstRequest = !getPrefs().getBoolean(KEY_REFUSED, false);
        // When everything is already granted no request is made, and onAllPermissionsGranted is
        // not called from here.
        if (!PermissionUtils.hasPermissions(this)) {
            onRequestPermissions(firstRequest, false);
        }
    }

    /** Asks the system for the missing permissions; byUser is true when the user asked again. */
    protected void onRequestPermissions(boolean firstGranted, boolean byUser) {
        // Only the still-missing permissions are requested, under REQUEST_CODE, which
        // onRequestPermissionsResult checks.
        requestPermissions(PermissionUtils.getMissing(this), REQUEST_CODE);
    }

    /** Called with the answer to each request, before the grant or the guide. */
    public void onPermissionsResult(boolean firstGranted) {
    }

    /** Called when the user picks an action of the guide: byUser is true for the app settings. */
    public void onPermissionGuideAction(boolean firstGranted, boolean byUser) {
    }

    protected void onAllPermissionsGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are left to the superclass call above.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Rechecks every required permission, so granting one of two still counts as a refusal.
        boolean granted = PermissionUtils.hasPermissions(this);
        // The argument is true only when all are granted and the user had never refused; after one
        // refusal it stays false even on a later grant.
        onPermissionsResult(granted && firstRequest);
        if (granted) {
            onAllPermissionsGranted();
        } else {
            // The refusal is kept both in the field and in preferences, so later requests in this
            // run and in later runs see firstRequest false.
            firstRequest = false;
            getPrefs().edit().putBoolean(KEY_REFUSED, true).apply();
            showGuide();
        }
    }

    private void showGuide() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_guide_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_guide_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The hook sees the action before the request is made again.
                        onPermissionGuideAction(firstRequest, false);
                        onRequestPermissions(firstRequest, true);
                    }
                })
                .setNeutralButton(R.string.permission_guide_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPermissionGuideAction(firstRequest, true);
                        // Opens the system details screen for this package, addressed by a package
                        // URI.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.permission_guide_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit closes this activity without a grant.
                        finish();
                    }
                })
                .show();
    }

    private SharedPreferences getPrefs() {
        // Private preferences under this name hold only the refused flag.
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }
}
