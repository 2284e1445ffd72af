package com.p2p;

/** Stand-in for the P2P SDK's device version answer: the camera's product model. */
public class MSG_GET_DEVICE_VERSION_RESP {
    private final String productMode;

    public MSG_GET_DEVICE_VERSION_RESP(String productMode) {
        this.productMode = productMode;
    }

    public String getProductMode() {
        return productMode;
    }
}
