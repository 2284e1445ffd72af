package com.syvolin.base.util.permission;

import java.util.List;

/**
 * The answer to a runtime permission request.
 */
public interface PermissionRequestListener {
    void onPermissionGranted(int requestCode);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
