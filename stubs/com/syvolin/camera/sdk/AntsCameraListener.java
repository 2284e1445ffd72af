/*
 * Stand-in for the camera P2P SDK's listener interface (com.syvolin.camera.sdk.AntsCameraListener):
 * the callbacks a simulated camera sends to the app.
 */
package com.syvolin.camera.sdk;

import com.tnp.AVFrame;

public interface AntsCameraListener {
    void receiveVideoFrameData(AVFrame avFrame);

    void receiveAudioFrameData(AVFrame avFrame);

    void receiveSpeakEnableInfo(boolean isSpeakEnable);

    void receiveVideoInfoChanged(AVFrame avFrame);

    void receiveConnectingProgress(int progress);

    void receiveConnectSuccess();

    void receivePasswordError(int esID, int errCode);

    void receiveErrorState(String uid, int esID, int errCode);

    void receiveSendIOError(int esID, int errCode);

    void receiveStopSpeakingStatus(int status);

    void receiveP2pTypeInfo(String p2pType, int relayRatio);
}
