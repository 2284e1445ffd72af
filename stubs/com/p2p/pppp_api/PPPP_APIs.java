/*
 * Stand-in for the PPPP (TNP) P2P library's Java binding (com.p2p.pppp_api.PPPP_APIs), whose native
 * library can't be had: initialising takes the session count and reports success.
 */
package com.p2p.pppp_api;

public class PPPP_APIs {
    public static final int ERROR_PPPP_SUCCESSFUL = 0;
    public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
    private static final int API_VERSION = 0x04000000;
    private static int maxSessions;

    public static int PPPP_Initialize(byte[] initString, int maxNumSess) {
        if (initString == null || maxNumSess <= 0) {
            return ERROR_PPPP_INVALID_PARAMETER;
        }
        maxSessions = maxNumSess;
        return ERROR_PPPP_SUCCESSFUL;
    }

    public static int PPPP_GetAPIVersion() {
        return API_VERSION;
    }
}
