/*
 * Turns a File into a Uri that can be handed to other components. Below Android 7 this is a plain
 * file Uri. From Android 7 on it is a FileProvider content Uri, and for video, image or audio MIME
 * types that Uri is swapped for the matching MediaStore row. getUriForFile drives the flow,
 * calling getUriForFile24 for the FileProvider Uri and getContentUri to look up or insert the
 * MediaStore row by absolute path. All methods are static and share no state.
 */
package com.syvolin.cloud.newCloud;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 为获取android7和android6兼容的Uri
 */
public class FileProvider7 {

    public final static String TAG = "FileProvider7";

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        // Below API 24 a file Uri is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(file);
        } else {
            fileUri = getUriForFile24(context, file);
            ContentResolver contentResolver = context.getContentResolver();
            if (fileUri != null && !TextUtils.isEmpty(fileUri.toString())) {
                // The resolver reports the MIME type that the FileProvider derives from the file
                // name, so "clip.mp4" gives a video type and takes the first branch.
                String type = contentResolver.getType(fileUri);
                Uri uri = null;
                if (!TextUtils.isEmpty(type)) {
                    // The checks use contains rather than equality, so any subtype, such as an mp4
                    // or 3gp video, selects the same MediaStore table.
                    if (type.contains("video/")) {
                        uri = getContentUri(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    } else if (type.contains("image/")) {
                        uri = getContentUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else if (type.contains("audio/")) {
                        uri = getContentUri(context, file, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    }
                }
                // When the type is empty or unmatched, or no MediaStore row is found or created,
                // the FileProvider Uri from getUriForFile24 is kept.
                if (null != uri) {
                    fileUri = uri;
                }
            }
            Log.d(TAG, "Uri from ContentProvider: " + fileUri);
        }
        return fileUri;
    }

    /**
     * 适配android7.0，使app之间能够共享内容
     */
    public static Uri getUriForFile24(Context context, File file) {
        Uri fileUri = null;
        Log.d(TAG, "file path: " + file.getAbsolutePath());
        // The authority is the package name plus a fixed suffix, and it must match a FileProvider
        // declared in the manifest; FileProvider throws IllegalArgumentException for a file
        // outside its configured paths.
        fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        Log.d(TAG, "Uri from FileProvider7: " + fileUri);
        return fileUri;
    }

    /**
     * @param context     调用者Activity或Application的context
     * @param imageFile   要获取Uri的文件
     * @param contentUri  媒体文件的内容提供者Uri
     */
    private static Uri getContentUri(Context context, File imageFile, Uri contentUri) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up the row whose DATA column equals the absolute path and asks only for the _ID
        // column.
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Video.VideoColumns._ID},
                MediaStore.Video.VideoColumns.DATA + "=? ",
                new String[]{filePath}, null);
        Uri fileUri = null;
        if (cursor != null) {
            // Only the first matching row is used, even if the path appears more than once.
            if (cursor.moveToNext()) {
                // The id is read as an int and appended to the table Uri, giving for example the
                // video table Uri followed by /42.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                fileUri = ContentUris.withAppendedId(contentUri, id);
            }
            cursor.close();
        }

        // A file with no indexed row is inserted with only its path. The insert is skipped for a
        // missing file, which then yields null.
        if (fileUri == null && imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            fileUri = context.getContentResolver().insert(
                    contentUri, values);
        }
        return fileUri;
    }

}
