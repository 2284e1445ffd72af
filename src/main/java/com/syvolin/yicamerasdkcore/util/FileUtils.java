package com.syvolin.yicamerasdkcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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

    /** Told the path of a saved picture, or null when it could not be written. */
    public interface SaveComplete {
        void onSaveCompleted(String path);
    }

    /**
     * Writes the bitmap as a JPEG in a DCIM folder: the phone's own (the photo album) with toGallery,
     * else the app's.
     */
    public static void saveImageToDCIM(Bitmap bitmap, boolean toGallery, Context context, SaveComplete complete) {
        File folder = toGallery ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                : context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_DCIM);
        }
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        String path = null;
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                path = file.getAbsolutePath();
            }
        } catch (IOException e) {
            file.delete();
        }
        if (complete != null) {
            complete.onSaveCompleted(path);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
