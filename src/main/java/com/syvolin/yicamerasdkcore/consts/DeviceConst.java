package com.syvolin.yicamerasdkcore.consts;

/**
 * Pairing state kept for the process: whether the last Wi-Fi password sent was typed by hand, and
 * for which network.
 */
public class DeviceConst {
    public static boolean isManualWifiPassword;
    public static String manualWifiName;
}
