/*
 * Stand-in for the camera P2P SDK's device descriptor (com.syvolin.camera.sdk.P2PDevice), which no
 * registry serves: what the app tells the SDK about one camera (uid, P2P id, password, TNP data).
 */
package com.syvolin.camera.sdk;

public class P2PDevice {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TNP = 2;

    public String uid;
    public String p2pId;
    public String account;
    public String password;
    public int type;
    public String tnpServerString;
    public String tnpLicenseKey;
    public String model;
    public boolean isEncrypted;
    public int timezoneOffset;
    public byte channel;
    public boolean wakeup;
    public boolean isGroup;
    public String p2pMode = "P2P";
    public int relayRatio;
    public int netType;

    public P2PDevice(String uid, String p2pId, String account, String password, int type, String tnpServerString,
                     String tnpLicenseKey, String model, boolean isEncrypted, int timezoneOffset, byte channel,
                     boolean wakeup, boolean isGroup) {
        this.uid = uid;
        this.p2pId = p2pId;
        this.account = account;
        this.password = password;
        this.type = type;
        this.tnpServerString = tnpServerString;
        this.tnpLicenseKey = tnpLicenseKey;
        this.model = model;
        this.isEncrypted = isEncrypted;
        this.timezoneOffset = timezoneOffset;
        this.channel = channel;
        this.wakeup = wakeup;
        this.isGroup = isGroup;
    }

    /** A TNP id is PREFIX-serial-CHECK: letters, digits, letters (e.g. "TNPUSAC-123456-ABCDE"). */
    public static int getDeviceType(String did) {
        if (did != null && did.matches("[A-Z]{3,8}-\\d{6,9}-[A-Z]{5}")) {
            return TYPE_TNP;
        }
        return TYPE_UNKNOWN;
    }
}
