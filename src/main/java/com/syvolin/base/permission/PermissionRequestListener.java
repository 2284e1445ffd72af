package com.syvolin.base.permission;

import java.util.List;

/** The answer to a permission request of PermissionUtil. */
public interface PermissionRequestListener {
    void onPermissionGranted(int requestCode);

    void onPermissionsDenied(int requestCode, List<String> systemRefusedPermissions);
}
