/*
 * Serializable bean that describes one camera's identity, network link and power state. It carries
 * no checks, so any field may hold any value, including null for the boxed numbers.
 */
package com.renlaro.library;

import java.io.Serializable;

public class CameraBaseInfo implements Serializable {
    private String cameraSn;
    private String fwVersion;
    private String wifiSsid;
    /**
     * A boxed Integer stays null until it is set, and toString prints such a value as "null".
     * cameraOnline, a primitive, defaults to false instead.
     */
    private Integer wifiLinkQuality;
    private Integer wifiSignalLevel;
    private boolean cameraOnline; // true 在线 false 离线
    private Integer batteryLevel; // 电池电量



    public String getCameraSn() {
        return cameraSn;
    }

    public void setCameraSn(String cameraSn) {
        this.cameraSn = cameraSn;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public Integer getWifiLinkQuality() {
        return wifiLinkQuality;
    }

    public void setWifiLinkQuality(Integer wifiLinkQuality) {
        this.wifiLinkQuality = wifiLinkQuality;
    }

    public Integer getWifiSignalLevel() {
        return wifiSignalLevel;
    }

    public void setWifiSignalLevel(Integer wifiSignalLevel) {
        this.wifiSignalLevel = wifiSignalLevel;
    }

    public boolean isCameraOnline() {
        return cameraOnline;
    }

    public void setCameraOnline(boolean cameraOnline) {
        this.cameraOnline = cameraOnline;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public String toString() {
        return "CameraBaseInfo{" +
                "cameraSn='" + cameraSn + '\'' +
                ", fwVersion='" + fwVersion + '\'' +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", wifiLinkQuality=" + wifiLinkQuality +
                ", wifiSignalLevel=" + wifiSignalLevel +
                ", cameraOnline=" + cameraOnline +
                ", batteryLevel=" + batteryLevel +
                '}';
    }
}
