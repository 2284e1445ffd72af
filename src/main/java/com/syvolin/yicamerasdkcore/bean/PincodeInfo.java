/*
 * Request body for changing a pincode: a uid with old and new pincode strings, plus the inherited
 * PostBody app fields used for signing.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class PincodeInfo extends PostBody {
    @Expose
    public String newPincode;
    @Expose
    public String oldPincode;
    @Expose
    public String uid;

    public PincodeInfo(String uid, String oldPincode, String newPincode) {
        this.uid = uid;
        this.oldPincode = oldPincode;
        this.newPincode = newPincode;
    }

    /**
     * Prints both pincodes as given, along with the inherited fields except appSign.
     */
    public String toString() {
        return "PincodeInfo{uid='" + this.uid + "', oldPincode='" + this.oldPincode + "', newPincode='" + this.newPincode + "', appId='" + this.appId + "', openId='" + this.openId + "', appType='" + this.appType + "', appPackage='" + this.appPackage + "', sign='" + this.sign + "'}";
    }
}
