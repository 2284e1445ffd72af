/*
 * Stand-in for the camera SDK's utility class (com.syvolin.camera.util.AntsUtil); only the frame
 * conversion the app calls.
 */
package com.syvolin.camera.util;

public class AntsUtil {

    /** Planar I420 (Y, U, V planes) to semi-planar NV21 (Y plane, then V and U interleaved). */
    public static byte[] yuv420pToyuv420sp(byte[] yuv420p, int width, int height) {
        int frame = width * height;
        int quarter = frame / 4;
        byte[] out = new byte[frame + 2 * quarter];
        System.arraycopy(yuv420p, 0, out, 0, frame);
        for (int i = 0; i < quarter; i++) {
            out[frame + 2 * i] = yuv420p[frame + quarter + i];
            out[frame + 2 * i + 1] = yuv420p[frame + i];
        }
        return out;
    }
}
