package com.p2p;

/** Stand-in for the P2P SDK's date/time answer: the camera's clock (epoch seconds) and its zone offset (seconds). */
public class MSG_GET_DATETIME_RESP {
    private final int nSecToNow;
    private final int nSecTimeZone;

    public MSG_GET_DATETIME_RESP(int nSecToNow, int nSecTimeZone) {
        this.nSecToNow = nSecToNow;
        this.nSecTimeZone = nSecTimeZone;
    }

    public int getnSecToNow() {
        return nSecToNow;
    }

    public int getnSecTimeZone() {
        return nSecTimeZone;
    }
}
