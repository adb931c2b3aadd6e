// Stand-in for the permission-helper library's callback (library unknown, so the package name is made up; not served by any registry).
package com.permission.helper;

/** The answer to PermissionActivity.requestPermission. */
public interface PermissionCallback {
    void onDenied();

    void onGranted();

    void onPermanentlyDenied();
}
