/*
 * Declares turning a device info string into a P2PDevice and getting that device's AntsCamera.
 */
package com.syvolin.yicamerasdkcore.alertmodel;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;

public interface IAntsCameraManager {
    P2PDevice deviceInfoToP2pDevice(String deviceInfo);

    AntsCamera getAntsCameraByDevice(P2PDevice p2PDevice);
}
