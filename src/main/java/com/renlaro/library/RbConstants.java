package com.renlaro.library;

import android.content.Context;

import java.io.File;

/**
 * Shared values of the SDK.
 */
public class RbConstants {

    /**
     * The default folder for snapshots, created when missing.
     */
    public static String getDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "XDC01");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
