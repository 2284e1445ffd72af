/*
 * Implements each camera callback shown as an empty method, so a subclass overrides only the
 * events it needs, as getAntsCamera does for receiveP2pTypeInfo.
 */
package com.syvolin.yicamerasdkcore;

import com.tnp.AVFrame;
import com.syvolin.camera.sdk.AntsCameraListener;

public class BaseAntsCameraListener implements AntsCameraListener {

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {

    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {

    }

    @Override
    public void receiveSpeakEnableInfo(boolean isSpeakEnable) {

    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {

    }

    @Override
    public void receiveConnectingProgress(int progress) {

    }

    @Override
    public void receiveConnectSuccess() {

    }

    @Override
    public void receivePasswordError(int esID, int errCode) {

    }

    @Override
    public void receiveErrorState(String uid, int esID, int errCode) {

    }

    @Override
    public void receiveSendIOError(int esID, int errCode) {

    }

    @Override
    public void receiveStopSpeakingStatus(int status) {

    }

    /**
     * Left empty here; the anonymous subclass in getAntsCamera overrides it to record the reported
     * type and relay ratio for the current network.
     */
    @Override
    public void receiveP2pTypeInfo(String p2pType, int relayRatio) {

    }
}
