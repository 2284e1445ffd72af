/*
 * Checks FileProcessTask under Robolectric by starting two tasks that share one callback. The
 * first saves a red 8 by 6 bitmap as PNG into a temporary folder, and the second targets a
 * directory that does not exist. The test then waits for both outcomes and reads the saved file
 * back.
 */
package com.syvolin.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileProcessTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bitmapIsSavedInTheBackgroundThenTheCallbackHearsOfIt() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        List<String> results = new ArrayList<>();
        FileProcessTask.ProcessCompletedCallback callback = new FileProcessTask.ProcessCompletedCallback() {
            @Override
            public void onComplete(String filePath) {
                results.add(filePath);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
        String path = new File(folder.getRoot(), "snap.png").getPath();
        new FileProcessTask.Builder().setBitmap(bitmap).setFilePath(path).setFormat(Bitmap.CompressFormat.PNG)
                .setCallback(callback).build().execute();
        // No format is set, and the parent directory is missing, so this task must report
        // onFailure.
        new FileProcessTask.Builder().setBitmap(bitmap).setFilePath(folder.getRoot() + "/no/such/dir.jpg")
                .setCallback(callback).build().execute();
        // Polls up to 50 times, 50 ms apart, idling the main looper so callbacks posted there run,
        // and stops once both results are in.
        for (int i = 0; i < 50 && results.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Expects the saved path first, then the failure, in the order the tasks were started.
        assertEquals(List.of(path, "failure"), results);
        // Decoding the file shows the saved image kept its width and colour.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(8, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(3, 3));
    }
}
