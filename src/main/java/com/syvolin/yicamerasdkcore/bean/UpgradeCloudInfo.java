package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

/**
 * Signed request body for upgrading a cloud order.
 */
public class UpgradeCloudInfo extends PostBody {
    @Expose
    public String orderCode;
    @Expose
    public String keyTime;

    public UpgradeCloudInfo(String orderCode, String keyTime) {
        this.orderCode = orderCode;
        this.keyTime = keyTime;
    }
}
