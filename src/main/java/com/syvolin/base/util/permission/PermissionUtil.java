/*
 * Checks runtime permissions and asks only for the missing ones, keeping the listener in a static
 * map under its request code until the activity forwards the system's answer.
 * onRequestPermissionsResult then removes the listener and calls it once, with either granted or
 * the denied list.
 */
package com.syvolin.base.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions: granted ones are reported at once, others are asked for, and the activity
 * hands the answer to onRequestPermissionsResult.
 */
public class PermissionUtil {
    /**
     * Static so the static result handler can find a listener; a second request with the same code
     * replaces the first one's listener.
     */
    private static final Map<Integer, PermissionRequestListener> pending = new HashMap<>();

    private final Activity activity;

    private PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionUtil newInstance(Activity activity) {
        return new PermissionUtil(activity);
    }

    /**
     * With no permissions given the loop does nothing and true is returned.
     */
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks and asks through the activity passed here, not the one given to newInstance.
     */
    public void requestPermission(Activity activity, int requestCode, PermissionRequestListener listener, String... perms) {
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
            return;
        }
        if (listener != null) {
            // Without a listener nothing is stored, so onRequestPermissionsResult drops the
            // answer.
            pending.put(requestCode, listener);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** The activity's answer to a request made here. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequestListener listener = pending.remove(requestCode);
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result, as when the request is interrupted, counts as denied with an empty
        // list.
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else {
            listener.onPermissionsDenied(requestCode, denied);
        }
    }
}
