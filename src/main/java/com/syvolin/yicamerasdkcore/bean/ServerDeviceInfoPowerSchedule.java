package com.syvolin.yicamerasdkcore.bean;

import org.json.JSONObject;

/**
 * A scheduled power on or off of the camera (key "schedule_power_on" or "schedule_power_off"):
 * whether it is set and its time of day.
 */
public class ServerDeviceInfoPowerSchedule {
    public String key;
    public boolean enabled;
    public String time = "";

    public static ServerDeviceInfoPowerSchedule getDefaultServerDeviceInfoPowerSchedule(String key) {
        ServerDeviceInfoPowerSchedule schedule = new ServerDeviceInfoPowerSchedule();
        schedule.key = key;
        return schedule;
    }

    public void parse(JSONObject schedule, ServerDeviceInfo deviceInfo) {
        if (schedule != null) {
            enabled = schedule.optInt("enable", 0) == 1;
            time = schedule.optString("time", "");
        }
    }
}
