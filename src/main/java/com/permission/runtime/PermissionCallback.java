/*
 * PermissionRequester ends each request with onGranted or onDenied.
 */
package com.permission.runtime;

/** The answer to a permission request. */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
