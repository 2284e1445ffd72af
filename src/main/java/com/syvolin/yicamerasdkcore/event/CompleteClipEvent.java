/*
 * Event object pairing a seek position with a device uid; it holds no logic.
 */
package com.syvolin.yicamerasdkcore.event;

public class CompleteClipEvent {
    public long seekTime;
    public String uid;

    public CompleteClipEvent(long seekTime, String uid) {
        this.seekTime = seekTime;
        this.uid = uid;
    }
}
