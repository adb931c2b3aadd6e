// Stand-in for the permission-helper library's base activity (library unknown, so the package name is made up; not served by any registry).
package com.permission.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** An activity that asks for one runtime permission at a time and answers through a PermissionCallback. */
public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST = 1;
    private String pending;
    private PermissionCallback callback;

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        if (hasPermission(this, permission)) {
            callback.onGranted();
            return;
        }
        pending = permission;
        this.callback = callback;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback answer = callback;
        if (requestCode != REQUEST || answer == null) return;
        callback = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) answer.onGranted();
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, pending)) answer.onDenied();
        else answer.onPermanentlyDenied();
    }
}
