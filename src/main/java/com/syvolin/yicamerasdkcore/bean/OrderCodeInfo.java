/*
 * Request body carrying an order code and key time with the inherited PostBody app fields,
 * serialized and signed through PostBody.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class OrderCodeInfo extends PostBody {
    @Expose
    public String keyTime;
    @Expose
    public String orderCode;

    public OrderCodeInfo(String orderCode, String keyTime) {
        this.orderCode = orderCode;
        this.keyTime = keyTime;
    }

    /**
     * keyTime and appSign are left out of this output.
     */
    public String toString() {
        return "OrderCodeInfo{orderCode='" + this.orderCode + "', appId='" + this.appId + "', openId='" + this.openId + "', appType='" + this.appType + "', appPackage='" + this.appPackage + "', sign='" + this.sign + "'}";
    }
}
