/*
 * Writes a Bitmap to a file off the main thread and reports the outcome to a callback. A caller
 * fills a Builder (JPEG at quality 100 by default), builds a new task and executes it.
 * doInBackground validates the input and compresses into the file through processBitmap.
 * onPostExecute then calls onComplete(filePath) on true or onFailure on false. The callback must
 * be set, since onPostExecute calls it without a null check.
 */
package com.syvolin.player;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvolin.log.AntsLog;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileProcessTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = " FileProcessTask";

    Bitmap bitmap;
    String filePath;
    ProcessCompletedCallback callback;
    Bitmap.CompressFormat format;
    int quality;

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            AntsLog.d(TAG, " start process ..");
            // An empty path or a missing or recycled bitmap gives false without touching the file.
            if (!isValid()) {
                return false;
            }
            processBitmap();
            // If isValid() fails nothing is written and the result is false, so onFailure
            // is called.
            return true;
        } catch (IOException e) {
            // Failing to open the file or a failed compress lands here and is reported as failure.
            e.printStackTrace();
            return false;
         }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        AntsLog.d(TAG, " end process ..  result=" + aBoolean);
        if (aBoolean) {
            callback.onComplete(filePath);
        } else {
            callback.onFailure();
        }
      }

    public boolean isValid() {
        // Valid means a non-empty path and a bitmap that is non-null and not recycled.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            return true;
        }

        return false;
    }

    private void processBitmap() throws IOException {
        if (isValid()) {
            // Creates or truncates the file; a bad path throws FileNotFoundException, which is an
            // IOException.
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                // compress returns false instead of throwing, so the false is turned into an
                // IOException to reach the failure path.
                if (!bitmap.compress(format, quality, fos)) {
                    throw new IOException("Bitmap compression failed");
                }
                fos.flush();
            } finally {
                // Closes the stream on both success and failure.
                fos.close();
            }
         }
    }

    public interface ProcessCompletedCallback {
        void onComplete(String filePath);
        void onFailure();
    }

    public static class Builder {
        private Bitmap bitmap;
        private String filePath;
        private ProcessCompletedCallback callback;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 100;

        /**
         * Returns a new task on each call, since an AsyncTask instance can be executed only once.
         */
        public FileProcessTask build() {
            FileProcessTask imageProcessTask = new FileProcessTask();
            imageProcessTask.bitmap = bitmap;
            imageProcessTask.filePath = filePath;
            imageProcessTask.callback = callback;
            imageProcessTask.format = format;
            imageProcessTask.quality = quality;
             return imageProcessTask;
        }
        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCallback(ProcessCompletedCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }
    }
}
