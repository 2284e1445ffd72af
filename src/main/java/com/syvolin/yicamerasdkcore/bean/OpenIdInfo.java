/*
 * Holds a single exposed openId string read from JSON.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class OpenIdInfo {
    @Expose
    public String openId;
}
