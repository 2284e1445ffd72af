/*
 * Small replacement for the video SDK's renderer view (com.xiaomi.fastvideo.PhotoView): it shows
 * the camera's video frames (ARGB pixels, as the simulated camera sends them) and hands out a
 * snapshot of the picture shown.
 */
package com.xiaomi.fastvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tnp.AVFrame;

import java.nio.ByteBuffer;

public class PhotoView extends ImageView {

    public interface PhotoSnapCallback {
        void onSnap(Bitmap bitmap);
    }

    private Bitmap picture;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows one video frame. */
    public void drawFrame(AVFrame frame) {
        int[] pixels = new int[frame.videoWidth * frame.videoHeight];
        ByteBuffer.wrap(frame.frmData).asIntBuffer().get(pixels);
        picture = Bitmap.createBitmap(pixels, frame.videoWidth, frame.videoHeight, Bitmap.Config.ARGB_8888);
        setImageBitmap(picture);
    }

    /** A copy of the picture shown, or null before the first frame. */
    public void snap(PhotoSnapCallback callback) {
        callback.onSnap(picture == null ? null : picture.copy(Bitmap.Config.ARGB_8888, false));
    }
}
