package com.syvolin.player;

import com.syvolin.log.AntsLog;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.tnp.AVIOCTRLDEFs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the settings screens: the change notice for YiCameraSdk's settings listener, and the
 * firmware name and protocol that the firmware server is asked with.
 */
public class AntsUtil {
    private static final String TAG = "AntsUtil";
    /** The camera protocol this app speaks (TNP P2P); the firmware server answers for it. */
    private static final String PROTOCOL = "tnp";

    /** {"uid": uid, key: value}: which camera changed what. */
    public static JSONObject buildSettingsObject(String uid, String key, Object value) {
        JSONObject settings = new JSONObject();
        try {
            settings.put("uid", uid);
            settings.put(key, value);
        } catch (JSONException e) {
            AntsLog.e(TAG, "buildSettingsObject: " + e.getMessage());
        }
        return settings;
    }

    /** The firmware line of the camera: its model, by hardware version where the camera gives one. */
    public static String getSName(DeviceInfo device, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (deviceInfo != null && deviceInfo.hardware_version > 0) {
            return device.model + "_hw" + deviceInfo.hardware_version;
        }
        return device.model;
    }

    public static String getProtocol() {
        return PROTOCOL;
    }
}
