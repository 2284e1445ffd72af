package com.syvolin.yicamerasdkcore.bean;

import org.json.JSONObject;

/**
 * The people-counting switch among a device's app parameters.
 */
public class ServerDeviceInfoPeopleStatistics {
    public boolean enabled;

    public void parse(JSONObject appParam) {
        enabled = appParam.optInt("people_statistics", 0) == 1;
    }
}
