package com.syvolin.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvolin.base.listener.PlayerInteractionListener;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.event.DeviceSettingsEvent;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.BaseAntsCameraListener;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.util.FileUtils;
import com.tnp.AVFrame;
import com.tnp.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The live picture of one camera: connects to it, shows its video (live, or the SD card's from a
 * time), keeps its last picture as the camera's snapshot, takes photos for the album, starts a
 * panorama capture and hands snapshots to the preset panels. Its host is a
 * PlayerInteractionListener (StartCameraPlayerFragment).
 */
public class CameraPlayerV2Fragment extends BaseFragment {
    private String uid;
    private DeviceInfo deviceInfo;
    private AntsCamera camera;
    private PhotoView photoView;
    private TextView tvPlayerState;
    private boolean playing;
    private boolean playerError;
    private boolean snapshotKept;
    private long playbackTime;
    private String lastMediaPath;

    public static CameraPlayerV2Fragment getInstance(String uid) {
        CameraPlayerV2Fragment fragment = new CameraPlayerV2Fragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera_player, container, false);
        photoView = root.findViewById(R.id.photoView);
        tvPlayerState = root.findViewById(R.id.tvPlayerState);
        root.findViewById(R.id.btnSnapshot).setOnClickListener(v -> takePhoto());
        root.findViewById(R.id.btnAlbum).setOnClickListener(v -> viewAlbum());
        root.findViewById(R.id.btnPlayerSettings).setOnClickListener(v ->
                RxBus.getDefault().post(new DeviceSettingsEvent(true, false)));
        uid = requireArguments().getString("uid");
        deviceInfo = DevicesManager.findDeviceByUID(uid);
        if (deviceInfo != null) {
            camera = AntsCameraManagerProxy.getAntsCamera(getActivity(), deviceInfo.toP2PDevice());
            camera.setAntsCameraListener(listener);
        } else {
            showError(R.string.camera_hint_offline);
        }
        return root;
    }

    private final BaseAntsCameraListener listener = new BaseAntsCameraListener() {
        @Override
        public void receiveConnectSuccess() {
            photoView.post(() -> {
                playerError = false;
                tvPlayerState.setVisibility(View.GONE);
                getDeviceInfo();
            });
        }

        @Override
        public void receiveErrorState(String uid, int esID, int errCode) {
            photoView.post(() -> showError(R.string.camera_hint_offline));
        }

        @Override
        public void receivePasswordError(int esID, int errCode) {
            photoView.post(() -> showError(R.string.network_failed_connectCamera));
        }

        @Override
        public void receiveVideoFrameData(AVFrame avFrame) {
            photoView.drawFrame(avFrame);
            if (!snapshotKept) {
                snapshotKept = keepSnapshot();
            }
        }
    };

    private void showError(int message) {
        playerError = true;
        tvPlayerState.setText(message);
        tvPlayerState.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    /** Plays again (from where it was: live, or the SD card's time). */
    public void resume() {
        if (camera != null && !playing) {
            playing = true;
            tvPlayerState.setText(R.string.player_connecting);
            tvPlayerState.setVisibility(View.VISIBLE);
            camera.startPlayVideo(playbackTime);
        }
    }

    /** Stops the video; the picture last shown stays as the camera's snapshot. */
    public void pause() {
        if (camera != null && playing) {
            playing = false;
            camera.stopPlayVideo();
            keepSnapshot();
        }
    }

    /** Writes the picture shown to the camera's snapshot file (what getPreview reads). */
    private boolean keepSnapshot() {
        boolean[] kept = new boolean[1];
        photoView.snap(bitmap -> {
            if (bitmap == null) {
                return;
            }
            File file = new File(deviceInfo.getLastDeviceSnapPath(getActivity()));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                kept[0] = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                deviceInfo.lastSnapTimeMillis = System.currentTimeMillis();
            } catch (IOException e) {
                file.delete();
            }
        });
        return kept[0];
    }

    /**
     * Plays the SD card's recording from timeSec: 0 when it plays, -1 when the camera is offline,
     * -2 when it has no working SD card.
     */
    public int doSeekByMessage(long timeSec) {
        if (camera == null || playerError) {
            return -1;
        }
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info = camera.getCameraInfo().deviceInfo;
        if (info != null && (info.tfstat != 0 || info.total == 0)) {
            return -2;
        }
        playbackTime = timeSec;
        playing = false;
        resume();
        return 0;
    }

    public void updatePresetPhoto(PhotoView.PhotoSnapCallback callback) {
        photoView.snap(callback);
    }

    public void startPanoramaCapture() {
        if (camera == null) {
            return;
        }
        camera.getCommandHelper().startPanoramaCapture(new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] result) {
                getHelper().showMessage(R.string.panorama_capture_started);
            }

            @Override
            public void onError(int errorCode) {
                getHelper().showMessage(R.string.network_failed_connectCamera);
            }
        });
    }

    public void showIsRecordingPrompt() {
        getHelper().showMessage(R.string.player_recording_prompt);
    }

    public boolean isCameraPlayerError() {
        return playerError;
    }

    /** Asks the camera for its state (presets among it); the preset panel then shows them. */
    public void getDeviceInfo() {
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                if (getParentFragment() instanceof PlayerInteractionListener) {
                    ((PlayerInteractionListener) getParentFragment()).updatePreset();
                }
            }

            @Override
            public void onError(int errorCode) {
                showError(R.string.camera_hint_offline);
            }
        });
    }

    /** Saves the picture shown to the phone's album and tells the SDK's listener. */
    private void takePhoto() {
        photoView.snap(bitmap -> {
            if (bitmap == null) {
                return;
            }
            FileUtils.saveImageToDCIM(bitmap, true, getActivity(), path -> {
                lastMediaPath = path;
                if (path != null && YiCameraSdk.mOnMediaSavedListener != null) {
                    YiCameraSdk.mOnMediaSavedListener.OnMediaSaved(uid, YiCameraSdk.MEDIA_PHOTO, path);
                }
            });
        });
    }

    /** Opens the last photo taken in the phone's album, through the SDK's listener. */
    private void viewAlbum() {
        if (lastMediaPath != null && YiCameraSdk.mOnViewAlbumClickedListener != null) {
            YiCameraSdk.mOnViewAlbumClickedListener.OnViewAlbumClicked(uid, YiCameraSdk.MEDIA_PHOTO, lastMediaPath);
        }
    }
}
