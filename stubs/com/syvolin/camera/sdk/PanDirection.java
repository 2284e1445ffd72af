/*
 * Stand-in for the camera P2P SDK's pan/tilt directions (com.syvolin.camera.sdk.PanDirection), with
 * the codes that sendPanDirection carries to the simulated camera.
 */
package com.syvolin.camera.sdk;

public enum PanDirection {
    PTZ_DIRECTION_LEFT(1), PTZ_DIRECTION_RIGHT(2), PTZ_DIRECTION_UP(3), PTZ_DIRECTION_DOWN(4);

    private final int directionCode;

    PanDirection(int directionCode) {
        this.directionCode = directionCode;
    }

    public int getDirectionCode() {
        return directionCode;
    }
}
