/*
 * Stand-in for the camera P2P SDK's TNP (PPPP) camera session (com.syvolin.camera.sdk.AntsCameraTnp).
 */
package com.syvolin.camera.sdk;

public class AntsCameraTnp extends AntsCamera {
    public AntsCameraTnp(P2PDevice device) {
        super(device);
    }
}
