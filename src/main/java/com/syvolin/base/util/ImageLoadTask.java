/*
 * Downloads the bytes at a URL on a background thread, decrypts them with AESUtil when a password
 * is given, and writes the result to a local file. Back on the main thread it decodes that file
 * into the view and reports the outcome to the callback. The view's tag ties the view to one
 * request, so a view reused for a later request is not overwritten by an older request that
 * finishes late.
 */
package com.syvolin.base.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvolin.yicamerasdkcore.util.AESUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

/**
 * Loads an encrypted image (an alert's thumbnail): downloads it, decrypts it with its password,
 * keeps it at the local path and shows it in the view.
 */
public class ImageLoadTask {

    public interface ImageLoadCallback {
        void loadImageSucceed();

        void loadImageFailed();
    }

    /** tag: what the image belongs to (the alert). */
    public void loadImage(Context context, String url, String password, String localPath, ImageView imageView,
                          Object tag, ImageLoadCallback callback) {
        // Set before the task starts so onPostExecute can compare it with the view's tag at the
        // end; a later loadImage on the same view replaces it.
        imageView.setTag(tag);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(15000);
                    // The whole body is buffered in memory, since decryption works on the complete
                    // byte array.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[2048];
                        for (int len; (len = in.read(buf)) != -1; ) {
                            body.write(buf, 0, len);
                        }
                    }
                    // An empty or null password means the bytes are stored as downloaded.
                    byte[] image = TextUtils.isEmpty(password) ? body.toByteArray() : AESUtil.decrypt(body.toByteArray(), password);
                    if (image == null) {
                        return false;
                    }
                    // Creates the missing folders of the local path; any failure here or while
                    // writing lands in the catch below.
                    new File(localPath).getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(localPath)) {
                        out.write(image);
                    }
                    return true;
                } catch (Exception e) {
                    // Deletes a partly written file so a failed load leaves no broken image at the
                    // local path; an HTTP error status also ends here, since getInputStream throws
                    // for it.
                    new File(localPath).delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (loaded) {
                    // When the tags differ the file is still written and success is still
                    // reported; only the view update is skipped.
                    if (Objects.equals(tag, imageView.getTag())) {
                        imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
                    }
                    callback.loadImageSucceed();
                } else {
                    callback.loadImageFailed();
                }
            }
        }.execute();
    }
}
