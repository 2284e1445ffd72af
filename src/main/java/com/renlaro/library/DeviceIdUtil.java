package com.renlaro.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This phone's id towards the cameras and the MQTT broker: made once and kept in the app's
 * preferences, letters and digits only, so that it fits in a topic.
 */
public class DeviceIdUtil {

    public static String getDeviceUniqueID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("renlaro_device", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
