/*
 * Stand-in for the listener interface of the camera maker's P2P SDK (com.tutk.IOTC), which no
 * registry serves: the events that TUTKCamera reports, as RenlaroSdk implements them.
 */
package com.tutk.IOTC;

public interface ITUTKCameraListener {
    void iotcConnectionInvalidUid();

    void iotcConnectionSuccess();

    void iotcConnectionFailed();

    void iotcConnectionOfflineFailed();

    void iotcConnectionUnsupported();

    void iotcConnectionNetWorkDisconnected();

    void iotcConnectionDisconnected();

    void iotcConnectionUnknownDevice();

    void iotcConnectionMaxClients();

    void iotcConnectionDisconnectSuccess();

    void avConnectSuccess(int channelIndex);

    void avConnectionTimeout(int channelIndex);

    void avDisconnectSuccess(int channelIndex);

    void avWrongAccountOrPassword(int channelIndex);

    void avLiveVideoInfo(TUTKCamera.LiveVideoInfo liveVideoInfo);

    void avIOReceived(int channelIndex, int avIOCtrlMsgType, byte[] data);

    void avIOSendResult(boolean isZip, int channelIndex, int avIOCtrlMsgType, byte[] data);

    void avStartShowSuccess(int channelIndex);

    void avStopShowSuccess(int channelIndex);

    void avStartSpeakingSuccess(int channelIndex);

    void avStartSpeakingFailed(int channelIndex);

    void avStartSpeakingMaxClient(int channelIndex);

    void avStopSpeakingSuccess(int channelIndex);

    void avStartListeningSuccess(int channelIndex);

    void avStopListeningSuccess(int channelIndex);
}
