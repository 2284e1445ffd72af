package com.renlaro.library.http;

/**
 * One Wi-Fi network that the camera sees (an element of the soft-AP's apscan list).
 */
public class DeviceWifi {
    public String ssid;
    public String security;
    public int signal;
}
