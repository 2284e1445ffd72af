/*
 * Base for settings that are a single 0-100 number: a subclass supplies the title, reads its value
 * from the device info and sends a new value. onCreate asks the camera for its device info. One
 * response object handles that answer and every answer to send, and each result moves the slider
 * to the camera's reported value rather than where the user dropped it. An error leaves the slider
 * as it is and shows a message.
 */
package com.syvolin.player.setting;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.tnp.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;

/**
 * One camera value (0-100) on a slider, for the camera of the "uid" extra: shows the camera's
 * value and sets the one the slider is let go at; the camera's answer moves the slider.
 */
public abstract class CameraSliderSettingActivity extends SimpleBarRootActivity {
    protected AntsCamera mAntsCamera;
    private SeekBar sbValue;
    private TextView tvValue;

    protected abstract int titleId();

    /** The value as the camera's device info gives it. */
    protected abstract int valueOf(SMsgAVIoctrlDeviceInfoResp deviceInfo);

    protected abstract void send(int value, CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> response);

    protected String label(int value) {
        return String.valueOf(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_slider_setting);
        setTitle(titleId());
        // If findDeviceByUID returns null, calling toP2PDevice on it throws here, so the uid extra
        // must name a known device.
        mAntsCamera = AntsCameraManagerProxy.getAntsCamera(this,
                DevicesManager.findDeviceByUID(getIntent().getStringExtra("uid")).toP2PDevice());
        sbValue = findView(R.id.sbValue);
        tvValue = findView(R.id.tvValue);
        sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs when a response sets the progress, so the label always shows the
                // slider's current value.
                tvValue.setText(label(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showLoading();
                // A command is sent only when the thumb is released, so each drag sends one
                // command.
                send(seekBar.getProgress(), response);
            }
        });
        showLoading();
        mAntsCamera.getCommandHelper().getDeviceInfo(response);
    }

    /**
     * Built with the activity, before onCreate runs, so it is ready for the first getDeviceInfo
     * call.
     */
    private final CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> response =
            new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    sbValue.setProgress(valueOf(result));
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                    getHelper().showMessage(R.string.set_failed);
                }
            };
}
