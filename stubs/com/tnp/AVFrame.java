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
    /** Where the camera's pan/tilt stood when it took the frame. */
    public PanState panState;

    public static class PanState {
        private final boolean moving;
        private final boolean preset;

        public PanState(boolean moving, boolean preset) {
            this.moving = moving;
            this.preset = preset;
        }

        public boolean isPanMoving() {
            return moving;
        }

        /** Standing at a preset that it was sent to (or that was saved there). */
        public boolean isPresetState() {
            return preset;
        }
    }

    public AVFrame(byte[] frmData, long timestamp) {
        this.frmData = frmData;
        this.frmSize = frmData == null ? 0 : frmData.length;
        this.timestamp = timestamp;
    }
}
