/*
 * Request body pairing a uid with an integer cssFlag, plus the inherited PostBody app fields used
 * when signing it.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class ChangeCloudInfo extends PostBody {
    @Expose
    public int cssFlag;
    @Expose
    public String uid;

    public ChangeCloudInfo(String uid, int cssFlag) {
        this.uid = uid;
        this.cssFlag = cssFlag;
    }

    /**
     * The output leaves out the inherited appSign.
     */
    public String toString() {
        return "ChangeCloudInfo{uid='" + this.uid + "', cssFlag=" + this.cssFlag + ", appId='" + this.appId + "', openId='" + this.openId + "', appType='" + this.appType + "', appPackage='" + this.appPackage + "', sign='" + this.sign + "'}";
    }
}
