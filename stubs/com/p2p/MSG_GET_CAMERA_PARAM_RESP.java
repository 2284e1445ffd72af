/*
 * Holds camera parameters fixed at construction; the one IR LED byte is kept as a one-element
 * array.
 */
package com.p2p;

/** Stand-in for the P2P SDK's camera parameter answer: image settings, IR LED mode and resolution. */
public class MSG_GET_CAMERA_PARAM_RESP {
    private final int nBright;
    private final int nContrast;
    private final int nSaturation;
    private final int nFlip;
    private final byte[] nIRLed;
    private final String resolution;

    public MSG_GET_CAMERA_PARAM_RESP(int nBright, int nContrast, int nSaturation, int nFlip, byte irLed, String resolution) {
        this.nBright = nBright;
        this.nContrast = nContrast;
        this.nSaturation = nSaturation;
        this.nFlip = nFlip;
        this.nIRLed = new byte[]{irLed};
        this.resolution = resolution;
    }

    public int getnBright() {
        return nBright;
    }

    public int getnContrast() {
        return nContrast;
    }

    public int getnSaturation() {
        return nSaturation;
    }

    public int getnFlip() {
        return nFlip;
    }

    public byte[] getnIRLed() {
        return nIRLed;
    }

    public String getResolution() {
        return resolution;
    }
}
