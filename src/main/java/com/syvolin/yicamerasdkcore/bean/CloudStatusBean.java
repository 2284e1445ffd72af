/*
 * Holds cloud status values in private @Expose fields behind getters and setters, with times kept
 * as long. Gson fills the fields directly by reflection, so values beyond int range can arrive
 * from JSON even though the setters accept only int. It mirrors ChangeCloudBean and adds
 * showPremiumFlag.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class CloudStatusBean {
    @Expose
    private long endTime;
    @Expose
    private int isUploadFlag;
    @Expose
    private long nextTime;
    @Expose
    private String orderCode;
    @Expose
    private String packageName;
    @Expose
    private int showPremiumFlag;
    @Expose
    private long startTime;
    @Expose
    private int subType;
    @Expose
    private int upgradeStatus;

    /**
     * Time setters take an int and widen it to long, so values past Integer.MAX_VALUE cannot be
     * set through them.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setIsUploadFlag(int isUploadFlag) {
        this.isUploadFlag = isUploadFlag;
    }

    public void setNextTime(int nextTime) {
        this.nextTime = nextTime;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public long getEndTime() {
        return this.endTime;
    }

    /**
     * isUploadFlag is stored as int but returned widened to long, unlike subType and
     * upgradeStatus, whose getters return int.
     */
    public long getIsUploadFlag() {
        return this.isUploadFlag;
    }

    public long getNextTime() {
        return this.nextTime;
    }

    public String getOrderCode() {
        return this.orderCode;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getSubType() {
        return this.subType;
    }

    public int getUpgradeStatus() {
        return this.upgradeStatus;
    }

    public void setShowPremiumFlag(int showPremiumFlag) {
        this.showPremiumFlag = showPremiumFlag;
    }

    public int getShowPremiumFlag() {
        return this.showPremiumFlag;
    }
}
