package com.syvolin.bindcamera.doorbell;

import com.syvolin.bindcamera.ResetCameraActivity;

/**
 * The doorbell's reset guide, followed by the doorbell's Wi-Fi step.
 */
public class DoorbellResetCameraActivity extends ResetCameraActivity {

    @Override
    protected Class<?> configWifiActivity() {
        return DoorbellConfigWifiActivity.class;
    }
}
