/*
 * Holds a camera's identity, network, firmware, feature switches and storage figures as public
 * mutable fields with no behaviour of its own. Until a caller fills them, the strings stay null
 * and the numbers zero, so readers must handle unset values.
 */
package com.syvolin.base.bean;

/**
 * A camera's basic information and switches, as YiCameraSdk.getCameraInfo reports them.
 */
public class CameraInfos {
    public String uid;
    public String did;
    public String language;
    public String timeZone;
    public String cameraName;
    public String ssid;
    public String rssi;
    public String mac;
    public String ip;
    public String firmwareVersion;
    public boolean hasPinCode;
    public boolean cameraOpen;
    public boolean personDetection;
    public boolean faceDetection;
    public boolean alarmRing;
    public boolean soundAbnormal;
    public boolean babyCryingDetection;
    public boolean ledLight;
    public boolean videoReverse;
    public boolean motionRecord;
    public boolean motionDetection;
    public int nightMode;
    public int SDState;
    public int SDTotalMemory;
    public int SDFreeMemory;
    public int SDUsedMemory;
    public int alertSensitivity;
    public int soundSensitivity;
    public int speakVolume;
}
