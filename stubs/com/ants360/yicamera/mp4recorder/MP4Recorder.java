/*
 * Stand-in for the video SDK's MP4 recorder (com.ants360.yicamera.mp4recorder.MP4Recorder), which
 * can't be had: one recorder; nothing in the app starts a recording, so it never encodes.
 */
package com.ants360.yicamera.mp4recorder;

public class MP4Recorder {
    private static final MP4Recorder INSTANCE = new MP4Recorder();

    public static MP4Recorder getInstance() {
        return INSTANCE;
    }

    public boolean isEncoding() {
        return false;
    }
}
