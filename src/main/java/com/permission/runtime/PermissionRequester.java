/*
 * A Builder collects the activity, one permission and an optional rationale string resource;
 * request answers at once when granted, otherwise shows the rationale dialog or goes straight to
 * start. start adds a RequestFragment carrying the permission and callback; its onCreate opens the
 * settings screen or the permission prompt, and on return it removes itself and answers by
 * rechecking with isGranted. isGranted is the one test used both before asking and after.
 */
package com.permission.runtime;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.pelvorix.android.ui.dialog.CommonDialog;

/**
 * Asks for one permission and answers through a PermissionCallback. A granted permission answers at
 * once. WRITE_SETTINGS and SYSTEM_ALERT_WINDOW are granted on their system settings screen; the
 * others through the permission prompt. A rationale, when given, is shown first.
 */
public class PermissionRequester {
    private static final String TAG = "permission_requester";

    /**
     * WRITE_SETTINGS and SYSTEM_ALERT_WINDOW are judged by their Settings state, since they are
     * granted on a settings screen rather than through checkSelfPermission.
     */
    public static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            return Settings.System.canWrite(context);
        }
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static class Builder {
        private final Activity activity;
        private String permission;
        /**
         * 0 means no rationale, since Android resource ids are never 0.
         */
        private int rationaleRes;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder permission(String permission, int rationaleRes) {
            this.rationaleRes = rationaleRes;
            return permission(permission);
        }

        public void request(final PermissionCallback callback) {
            // Answers on the caller's thread when already granted, with no dialog or fragment.
            if (isGranted(activity, permission)) {
                callback.onGranted();
                return;
            }
            if (rationaleRes == 0) {
                start(callback);
                return;
            }
            // The rationale dialog can't be cancelled, so the user must choose: OK goes on to the
            // request, Cancel answers onDenied without asking the system.
            new CommonDialog.Builder(activity).setMessage(rationaleRes)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            start(callback);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback.onDenied();
                        }
                    })
                    .setCancelable(false).show();
        }

        private void start(PermissionCallback callback) {
            RequestFragment fragment = new RequestFragment();
            // The fields are set before the fragment is added, since its onCreate reads them;
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            fragment.permission = permission;
            fragment.callback = callback;
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    /** A fragment without a view that makes the request and receives its answer. */
    public static class RequestFragment extends Fragment {
        String permission;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment rebuilt by the system comes back without its fields, so it returns here
            // instead of asking.
            if (permission == null) {
                return;
            }
            Uri app = Uri.parse("package:" + getActivity().getPackageName());
            if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                // The settings screens and the prompt all use request code 1; the result handlers
                // ignore the code and recheck.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, app), 1);
            } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app), 1);
            } else {
                requestPermissions(new String[]{permission}, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result code is ignored: the user may have changed the setting either way, so
            // isGranted decides.
            answer();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            answer();
        }

        private void answer() {
            // Takes the activity first, then removes the fragment, then rechecks the permission
            // itself instead of reading the grant results.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (isGranted(activity, permission)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
