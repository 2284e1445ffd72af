/*
 * Shows a camera's live video and runs two-way audio for the device named by the "uid" argument.
 * onStart finds the device and attaches a listener that turns each I420 frame into a bitmap and
 * posts it to the image view. It then connects, starts video and the camera's sound, and asks for
 * the device info, which reaches the host's IDeviceInfoLoaded on the main thread. talk() switches
 * between listening and speaking, and the speaking flag lets onStop end speech before it stops
 * sound and video.
 */
package com.syvolin.player;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.util.permission.PermissionUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.BaseAntsCameraListener;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.tnp.AVFrame;
import com.tnp.AVIOCTRLDEFs;

/**
 * The doorbell's live picture and two-way audio: it shows the camera's frames, listens to the
 * camera, and speaks to it. Its host learns the camera's talk mode through IDeviceInfoLoaded.
 */
public class DoorbellTalkFragment extends BaseFragment {

    /**
     * Receives the device-info answer, or null when the request failed.
     */
    public interface IDeviceInfoLoaded {
        void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp camera);
    }

    private IDeviceInfoLoaded iDeviceInfoLoaded;
    /**
     * Null until onStart finds the device, and stays null when the uid matches no device; the
     * speaking and listening methods check for that.
     */
    private AntsCamera antsCamera;
    private ImageView ivVideo;
    /**
     * True between startSpeaking and stopSpeaking; talk() and onStop read it to know whether
     * speech must be stopped first.
     */
    private boolean speaking;
    /** The camera's time of the last frame shown, 0 before the first. */
    private long liveTime;

    public void setIDeviceInfoLoaded(IDeviceInfoLoaded iDeviceInfoLoaded) {
        this.iDeviceInfoLoaded = iDeviceInfoLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ivVideo = new ImageView(getContext());
        ivVideo.setScaleType(ImageView.ScaleType.FIT_XY);
        return ivVideo;
    }

    @Override
    public void onStart() {
        super.onStart();
        DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(getArguments().getString("uid"));
        if (deviceInfo == null) {
            return;
        }
        antsCamera = AntsCameraManagerProxy.getAntsCamera(getContext(), deviceInfo.toP2PDevice());
        antsCamera.setAntsCameraListener(new BaseAntsCameraListener() {
            @Override
            public void receiveVideoFrameData(AVFrame avFrame) {
                // The conversion runs on the thread that delivers the frame, so the main thread
                // only sets the finished bitmap.
                Bitmap frame = toBitmap(avFrame);
                ivVideo.post(() -> {
                    ivVideo.setImageBitmap(frame);
                    // Set together with the image on the main thread, so getLiveTime matches the
                    // frame on screen.
                    liveTime = avFrame.timestamp;
                });
            }
        });
        antsCamera.connect();
        antsCamera.startPlayVideo();
        startListening();
        antsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                // Posted because the answer can arrive on another thread, and the host's callback
                // may touch views.
                ivVideo.post(() -> deviceInfoLoaded(result));
            }

            @Override
            public void onError(int errorCode) {
                // A failed request reaches the host as null, so onDeviceInfo must accept null.
                ivVideo.post(() -> deviceInfoLoaded(null));
            }
        });
    }

    private void deviceInfoLoaded(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp camera) {
        // isAdded guards against a posted answer that runs after the fragment has left its
        // activity.
        if (iDeviceInfoLoaded != null && isAdded()) {
            iDeviceInfoLoaded.onDeviceInfo(camera);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (antsCamera != null) {
            // Resetting the flag here keeps it false when onStart later restarts listening, so the
            // flag matches the camera.
            if (speaking) {
                stopSpeaking();
            }
            antsCamera.stopListening();
            antsCamera.stopPlayVideo();
        }
    }

    /** Tap-to-talk: starts or stops speaking, the microphone permission asked first; the new state. */
    public boolean talk() {
        // Stopping speech turns the camera's sound back on, which startSpeaking had turned off.
        if (speaking) {
            stopSpeaking();
            startListening();
        } else if (PermissionUtil.newInstance(getActivity()).hasPermission(Manifest.permission.RECORD_AUDIO)) {
            startSpeaking();
        } else {
            // Without the permission nothing starts: speaking stays false, the call returns false,
            // and the user must tap again after granting.
            PermissionUtil.newInstance(getActivity()).requestPermission(getActivity(), 108, null, Manifest.permission.RECORD_AUDIO);
        }
        return speaking;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Speaking stops the camera's sound, so that it does not come back through the microphone. */
    public void startSpeaking() {
        if (antsCamera != null) {
            speaking = true;
            antsCamera.stopListening();
            antsCamera.startSpeaking();
        }
    }

    public void stopSpeaking() {
        if (antsCamera != null) {
            speaking = false;
            antsCamera.stopSpeaking();
        }
    }

    public void startListening() {
        if (antsCamera != null) {
            antsCamera.startListening();
        }
    }

    public long getLiveTime() {
        return liveTime;
    }

    /** An I420 frame as a picture. */
    static Bitmap toBitmap(AVFrame frame) {
        // frmData must hold an I420 frame: a Y plane of width*height bytes, then a quarter-size U
        // plane, then V. For a 4x2 frame, Y is bytes 0-7, U starts at 8 and V at 10.
        int width = frame.videoWidth;
        int height = frame.videoHeight;
        byte[] yuv = frame.frmData;
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // One U and V sample covers a 2x2 block of pixels. In a 4-wide frame, row 1,
                // column 3 uses uv = 0*2 + 1 = 1.
                int uv = (row / 2) * (width / 2) + col / 2;
                int y = yuv[row * width + col] & 0xff;
                int u = (yuv[width * height + uv] & 0xff) - 128;
                int v = (yuv[width * height * 5 / 4 + uv] & 0xff) - 128;
                // These are the full-range BT.601 coefficients, and results outside 0-255 are
                // clamped. For example, y 250 with v 20 gives r = 250 + 28 = 278, which becomes
                // 255.
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                // Packs opaque alpha with r, g and b in the ARGB_8888 order that createBitmap
                // expects.
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
