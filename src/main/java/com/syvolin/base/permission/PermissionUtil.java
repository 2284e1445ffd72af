/*
 * Checks runtime permissions and asks for the missing ones through the host fragment's activity
 * result registry, reporting the outcome to a PermissionRequestListener. A request whose
 * permissions are all held reports success at once without showing anything.
 */
package com.syvolin.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runtime permissions: whether they are held, and asking for the missing ones on behalf of a
 * fragment, whose listener then hears the answer.
 */
public class PermissionUtil {
    private final Activity activity;

    private PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionUtil newInstance(Activity activity) {
        return new PermissionUtil(activity);
    }

    public static boolean hasPermission(Context context, String... permissions) {
        // All of the permissions must be granted; with none given the loop is skipped and the
        // answer is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions (the fragment must not be resumed yet for its first request). */
    public void requestPermission(Fragment host, int requestCode, PermissionRequestListener listener, String... permissions) {
        if (hasPermission(activity, permissions)) {
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
            return;
        }
        // The callback must unregister its own launcher, but the lambda is built before register
        // returns it, so the launcher reaches it through this reference, set just before launch.
        AtomicReference<ActivityResultLauncher<String[]>> registered = new AtomicReference<>();
        // Registering by key rather than through a lifecycle owner ties the launcher to no
        // lifecycle, hence the manual unregister in the callback; the key includes the request
        // code.
        ActivityResultLauncher<String[]> launcher = host.getActivity().getActivityResultRegistry().register(
                "PermissionUtil" + requestCode, new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    // getAndSet(null) lets the launcher be unregistered at most once.
                    ActivityResultLauncher<String[]> self = registered.getAndSet(null);
                    if (self != null) {
                        self.unregister();
                    }
                    List<String> refused = new ArrayList<>();
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        if (!entry.getValue()) {
                            refused.add(entry.getKey());
                        }
                    }
                    if (listener != null) {
                        // An interrupted request gives an empty result, which grants nothing.
                        if (!result.isEmpty() && refused.isEmpty()) {
                            listener.onPermissionGranted(requestCode);
                        } else {
                            // The denied list holds only the refused permissions, so it is empty
                            // when the request was interrupted.
                            listener.onPermissionsDenied(requestCode, refused);
                        }
                    }
                });
        registered.set(launcher);
        launcher.launch(permissions);
    }
}
