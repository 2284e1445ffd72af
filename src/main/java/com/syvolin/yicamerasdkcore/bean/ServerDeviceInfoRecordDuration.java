package com.syvolin.yicamerasdkcore.bean;

import org.json.JSONObject;

/**
 * The length of an event recording (seconds) among a device's app parameters.
 */
public class ServerDeviceInfoRecordDuration {
    public int duration;

    public void parse(JSONObject appParam) {
        duration = appParam.optInt("record_duration", 0);
    }
}
