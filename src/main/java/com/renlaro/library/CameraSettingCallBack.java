package com.renlaro.library;

/**
 * Results of the camera settings: type is the setting type (0-6 switches, 100-106 rows, 7 the
 * whole AWS config). configJson is the config the camera reported through the AWS shadow.
 */
public interface CameraSettingCallBack {
    void onCameraSettingSuccess(int type);

    void onCameraSettingFail(int type);

    void onAwsCameraSettingSuccess(int type, String configJson);
}
