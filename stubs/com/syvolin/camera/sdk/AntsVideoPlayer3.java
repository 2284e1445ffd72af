/*
 * Stand-in for the camera P2P SDK's video player view (com.syvolin.camera.sdk.AntsVideoPlayer3), the
 * smallest one the floating window needs: it plays one camera (connecting it) and shows that camera's
 * uid and whether it is live; pause stops the picture, release lets the camera go.
 */
package com.syvolin.camera.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AntsVideoPlayer3 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AntsCamera camera;
    private boolean paused;

    public AntsVideoPlayer3(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void play(AntsCamera camera) {
        this.camera = camera;
        paused = false;
        camera.connect();
        invalidate();
    }

    public AntsCamera getCamera() {
        return camera;
    }

    public boolean isPlaying() {
        return camera != null && !paused;
    }

    public void pause() {
        paused = true;
        invalidate();
    }

    public void release() {
        camera = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (isPlaying()) {
            canvas.drawText(camera.getUID() + (camera.isConnected() ? " live" : " ..."), 8, getHeight() - 8, paint);
            postInvalidateDelayed(500);
        }
    }
}
