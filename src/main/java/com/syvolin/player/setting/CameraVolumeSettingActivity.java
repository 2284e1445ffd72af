/*
 * Sets the camera's speaker volume through the shared slider screen, reading it from
 * v2_speaker_volume and sending it with setSpeakerVolume.
 */
package com.syvolin.player.setting;

import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.player.R;
import com.tnp.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;

/** The camera's speaker volume (0-100). */
public class CameraVolumeSettingActivity extends CameraSliderSettingActivity {

    @Override
    protected int titleId() {
        return R.string.cameraSetting_volume;
    }

    @Override
    protected int valueOf(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        // The slider moves to this value after every answer, including the answer to
        // setSpeakerVolume.
        return deviceInfo.v2_speaker_volume;
    }

    @Override
    protected void send(int value, CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> response) {
        mAntsCamera.getCommandHelper().setSpeakerVolume(value, response);
    }
}
