/*
 * Reports the phone's current network from ConnectivityManager and WifiManager.
 * getConnectivityType sorts the active network into NONE, WIFI or MOBILE, and getWifiConnectStatus
 * and getCurrentNetworkId build on that result. getCurrentNetworkId yields the Wi-Fi BSSID,
 * "mobile", or an empty string. Only getSSID uses the context held by an instance; the others take
 * a context per call.
 */
package com.syvolin.yicamerasdkcore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current network, as the P2P connection cache keys it.
 */
public class WifiAdmin {

    public enum ConnectivityType {
        NONE,
        WIFI,
        MOBILE
    }

    private final Context context;

    public WifiAdmin(Context context) {
        // Stores the application context of whatever context is passed, and only getSSID reads it.
        this.context = context.getApplicationContext();
    }

    /** 1 on Wi-Fi, 0 otherwise. */
    public int getWifiConnectStatus(Context context) {
        // Uses the context argument, not the stored one.
        return getConnectivityType(context) == ConnectivityType.WIFI ? 1 : 0;
    }

    /** The system's SSID of the current Wi-Fi, in quotes. */
    public String getSSID() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null when either the Wi-Fi service or its connection info is unavailable.
        WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getSSID();
    }

    public static ConnectivityType getConnectivityType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is active but not connected counts as NONE.
        if (info == null || !info.isConnected()) {
            return ConnectivityType.NONE;
        }
        // Every connected type other than Wi-Fi, for example Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityType.WIFI : ConnectivityType.MOBILE;
    }

    /** The active network's type (a ConnectivityManager.TYPE_*), or -1 without one. */
    public static int getCurrentNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Same connected test as getConnectivityType, so -1 here matches NONE there.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** The Wi-Fi's BSSID, "mobile" on a mobile network, "" without a network. */
    public static String getCurrentNetworkId(Context context) {
        switch (getConnectivityType(context)) {
            case WIFI:
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
                // A Wi-Fi connection whose BSSID the system withholds gives "", the same as having
                // no network.
                return wifiInfo == null || wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
            case MOBILE:
                return "mobile";
            default:
                return "";
        }
    }
}
