package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the P2P SDK's video view: shows the frames of the camera it is attached to. */
public class TouchedView extends ImageView {
    private CamObj camera;

    public TouchedView(Context context) {
        super(context);
    }

    public TouchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachCamera(CamObj camObj) {
        deattachCamera();
        camera = camObj;
        camObj.views.add(this);
    }

    public void deattachCamera() {
        if (camera != null) {
            camera.views.remove(this);
            camera = null;
        }
    }

    void showFrame(Bitmap frame) {
        setImageBitmap(frame);
    }
}
