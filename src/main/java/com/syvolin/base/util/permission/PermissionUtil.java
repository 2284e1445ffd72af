package com.syvolin.base.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of an activity: whether they are granted, and asking for them.
 */
public class PermissionUtil {

    private final Activity activity;

    private PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionUtil newInstance(Activity activity) {
        return new PermissionUtil(activity);
    }

    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions that are not granted yet; the listener, when given, hears at once
     * when all are granted already. The system's answer goes to the host's
     * onRequestPermissionsResult.
     */
    public void requestPermission(Activity host, int requestCode, PermissionRequestListener listener, String... permissions) {
        if (hasPermission(permissions)) {
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
            return;
        }
        ActivityCompat.requestPermissions(host, permissions, requestCode);
    }
}
