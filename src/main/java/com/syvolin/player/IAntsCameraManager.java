package com.syvolin.player;

import android.content.Context;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;

/**
 * Looks up cameras by uid or P2PDevice and updates a device's stored p2pInfo.
 */
public interface IAntsCameraManager {

    /**
     * 更新deviceInfo的p2pInfo
     * @param uid uid
     * @param p2pInfo p2pInfo
     */
    void updateP2pInfo(Context context, String uid, String p2pInfo, int loginType);

    AntsCamera getAntsCameraByDevice(P2PDevice p2pDevice);

    /**
     * 根据uid获取对应的P2PDevice
     * @param uid uid
     * @return p2pDevice
     */
    P2PDevice deviceInfoToP2pDevice(String uid);

    void closeEarliestConnectTnpCamera(String excludeUid);
}
