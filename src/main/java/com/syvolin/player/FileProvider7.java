package com.syvolin.player;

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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;

// 兼容android7.0 获取文件uri的方式
public class FileProvider7 {
    public static final String TAG = "FileProvider7";


    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        Uri fileUri;
        Uri uriForFile24=null;


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(file);
        } else {

            //try to get uri from FileProvider7
            uriForFile24=getUriForFile24(context,file);

              //then check uri type,from Mediastore may be better
            final ContentResolver contentResolver = context.getContentResolver();

            // The MediaStore lookup runs only for a non-null, non-empty FileProvider Uri;
            // otherwise that value is returned as it is.
            if(uriForFile24!=null && !TextUtils.isEmpty(uriForFile24.toString()))
            {

                final String mimeType = contentResolver.getType(uriForFile24);

                Uri uriFromMediaStore=null;
                if(!TextUtils.isEmpty(mimeType)) {
                    // Substring checks pick the collection: video/mp4, for example, goes to the
                    // Video collection, and any other type keeps the FileProvider Uri.
                    if (mimeType.contains("video/")) {
                            uriFromMediaStore =  getContentUri(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

                    }
                    else if (mimeType.contains("image/"))
                    {
                        uriFromMediaStore =  getContentUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    }
                    else if (mimeType.contains("audio/"))
                    {
                        uriFromMediaStore = getContentUri(context, file, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

                     }
                 }

                //if get uri from mediastore is null, then use the uri file provider returns
                fileUri=  uriFromMediaStore==null ? uriForFile24:uriFromMediaStore;
            }else
            {
                fileUri = uriForFile24;

            }
            Log.d(TAG, "Uri from ContentProvider: " + fileUri);

          }
        return fileUri;
    }



    //try get new uri from file provider
    public static Uri getUriForFile24(@NonNull Context context, @NonNull File file) {
        String file_path=file.getAbsolutePath();
        Log.d(TAG, "file path: " + file_path);

         // The authority is the package name plus .android7.fileprovider and must match a
         // FileProvider declared for this app. A file outside that provider's configured paths
         // makes getUriForFile throw IllegalArgumentException.
         Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        Log.d(TAG, "Uri from FileProvider7: " + fileUri);
        return fileUri;
    }


    /**
     * Gets the content:// URI from the given corresponding path to a file,
     * inserting the file into the given collection if it is not there yet.
     *
     * @return content Uri
     */
    private static Uri getContentUri(Context context, File imageFile, Uri imageUri) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up the row whose DATA column equals the absolute path. The Images column names are
        // the shared MediaColumns names, so the same query works on the Video and Audio
        // collections.
        Cursor cursor = context.getContentResolver().query(
                imageUri,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri contentUri = null;
        if (cursor != null) {
            // Only the first match is used; its id is appended to the collection Uri, so id 42
            // gives that Uri ending in /42.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                contentUri = ContentUris.withAppendedId(imageUri, id);
            }
            cursor.close();
        }

        // With no existing row, a file that exists is inserted with only its path. A missing file
        // returns null, and so does an insert that fails.
        if (contentUri == null) {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // Android 11 and later refuse to set DATA: the FileProvider Uri is used instead.
                try {
                    contentUri = context.getContentResolver().insert(imageUri, values);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "not entered in MediaStore: " + e.getMessage());
                }
            }
        }

        return contentUri;
    }

}
