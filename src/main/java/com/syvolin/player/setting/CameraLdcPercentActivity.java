/*
 * Shows and sets the camera's ldc_mode value as a percentage, using the shared slider screen.
 */
package com.syvolin.player.setting;

import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.player.R;
import com.tnp.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;

/** Lens distortion correction as a percentage (0-100), for the models that correct by degree (ldc_mode). */
public class CameraLdcPercentActivity extends CameraSliderSettingActivity {

    @Override
    protected int titleId() {
        return R.string.cameraSetting_ldc;
    }

    @Override
    protected int valueOf(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        return deviceInfo.ldc_mode;
    }

    @Override
    protected String label(int value) {
        // Only the label adds the percent sign; the value sent is the slider's plain progress, for
        // example 40 for "40%".
        return value + "%";
    }

    @Override
    protected void send(int value, CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> response) {
        // The camera's answer to this command moves the slider to the value the camera reports.
        mAntsCamera.getCommandHelper().setLdcMode(value, response);
    }
}
