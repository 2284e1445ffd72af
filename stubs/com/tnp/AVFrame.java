/*
 * Stand-in for the camera P2P SDK's audio/video frame (com.tnp.AVFrame).
 */
package com.tnp;

public class AVFrame {
    public byte[] frmData;
    public int frmSize;
    public long timestamp;
    public int videoWidth;
    public int videoHeight;

    public AVFrame(byte[] frmData, long timestamp) {
        this.frmData = frmData;
        this.frmSize = frmData == null ? 0 : frmData.length;
        this.timestamp = timestamp;
    }
}
