package com.pelvovik.library;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What a Stream is set up with: the device's SDP offer from the call parameters, this phone's
 * device id and address, and who started the call.
 */
public class StreamConfiguration {

    public enum CallTrigger {
        MobileInitiated
    }

    private SDPMessage sdpMessage;
    private String deviceId;
    private String deviceIp;
    private CallTrigger callTrigger;

    /**
     * Takes what the call parameters hold: "sdp", the device's offer, whose CRLF line ends become the
     * plain "\n" that SDPMessage reads. A key that is absent leaves its value as it was.
     */
    public void updateWithJSONMessage(JsonObject message) {
        JsonElement sdp = message.get("sdp");
        if (sdp != null && !sdp.isJsonNull()) {
            sdpMessage = new SDPMessage(sdp.getAsString().replace("\r\n", "\n"));
        }
    }

    public SDPMessage getSdpMessage() {
        return sdpMessage;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setCallTrigger(CallTrigger callTrigger) {
        this.callTrigger = callTrigger;
    }
}
