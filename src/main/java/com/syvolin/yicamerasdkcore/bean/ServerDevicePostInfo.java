package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

/**
 * Signed request body that sets a device's time zone, language and app parameters (JSON text).
 */
public class ServerDevicePostInfo extends PostBody {
    @Expose
    public String uid;
    @Expose
    public String timezone;
    @Expose
    public String language;
    @Expose
    public String appParam;

    public ServerDevicePostInfo(String uid, String timezone, String language, String appParam) {
        this.uid = uid;
        this.timezone = timezone;
        this.language = language;
        this.appParam = appParam;
    }
}
