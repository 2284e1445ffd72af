package com.syvolin.yicamerasdkcore.bean;

import org.json.JSONObject;

/**
 * The backup Wi-Fi among a device's app parameters.
 */
public class ServerDeviceInfoRouterBackup {
    public String ssid = "";

    public void parse(JSONObject appParam) {
        JSONObject backup = appParam.optJSONObject("router_backup");
        ssid = backup == null ? "" : backup.optString("ssid");
    }
}
