/*
 * Request body carrying a uid, name and message alongside the inherited PostBody app fields; only
 * @Expose fields are serialized and signed.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class CameraUpdateInfo extends PostBody {
    @Expose
    public String message;
    @Expose
    public String name;
    @Expose
    public String uid;

    public CameraUpdateInfo(String uid, String name, String message) {
        this.uid = uid;
        this.name = name;
        this.message = message;
    }

    /**
     * Prints the inherited fields too, but not appSign.
     */
    public String toString() {
        return "CameraUpdateInfo{uid='" + this.uid + "', name='" + this.name + "', msg='" + this.message + "', appId='" + this.appId + "', openId='" + this.openId + "', appType='" + this.appType + "', appPackage='" + this.appPackage + "', sign='" + this.sign + "'}";
    }
}
