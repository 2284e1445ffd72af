/*
 * Part of the stand-in for the camera P2P SDK: what a camera session last learnt from its camera
 * (the device-info answer and the firmware version), kept by AntsCamera as the SDK caches them.
 */
package com.syvolin.camera.sdk;

import com.tnp.AVIOCTRLDEFs;

public class CameraInfo {
    public AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo;
    public String firmwareVersion;
}
