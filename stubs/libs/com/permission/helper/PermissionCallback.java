// Stand-in for the permission-helper library's callback (obfuscated h.p.a.b; library unknown, not served by any registry).
package com.permission.helper;

/** The answer to PermissionActivity.requestPermission. */
public interface PermissionCallback {
    void onDenied();

    void onGranted();

    void onPermanentlyDenied();
}
