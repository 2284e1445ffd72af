package com.syvolin.yicamerasdkcore.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the SDK keeps its files: under the app's external files folder, caches per signed-in user.
 */
public class FileUtils {
    /** The signed-in user's openId; set at sign-in. */
    public static String userid;

    private static File root(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The path of relPath (starting with a separator) under the external files folder. */
    public static String getExternalFilesDir(Context context, String relPath) {
        return root(context).getAbsolutePath() + relPath;
    }

    /** The signed-in user's cache folder, ending with a separator. */
    public static String getStorageDirectory(Context context) {
        String dir = root(context).getAbsolutePath() + File.separator + ".ants" + File.separator;
        if (!TextUtils.isEmpty(userid)) {
            dir += userid + File.separator;
        }
        return dir;
    }

    /** The path of fileName in dir under the user's cache folder; the folder is created. */
    public static String createFilePath(Context context, String dir, String fileName) {
        File folder = new File(getStorageDirectory(context) + dir);
        folder.mkdirs();
        return new File(folder, fileName).getAbsolutePath();
    }
}
