package com.syvolin.base.util.permission;

import java.util.List;

/**
 * The outcome of a PermissionUtil request.
 */
public interface PermissionRequestListener {
    void onPermissionGranted(int requestCode);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
