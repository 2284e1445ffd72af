/*
 * Stand-in for the camera P2P SDK's raw frame holder (com.syvolin.camera.sdk.YUVData).
 */
package com.syvolin.camera.sdk;

import java.io.Serializable;

public class YUVData implements Serializable {
    public byte[] yuvbuf;
    public int width;
    public int height;
}
