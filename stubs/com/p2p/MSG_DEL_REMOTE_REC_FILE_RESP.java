package com.p2p;

/** Stand-in for the P2P SDK's answer to deleting an SD-card recording: 0 when the file was removed. */
public class MSG_DEL_REMOTE_REC_FILE_RESP {
    private final int result;

    public MSG_DEL_REMOTE_REC_FILE_RESP(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
