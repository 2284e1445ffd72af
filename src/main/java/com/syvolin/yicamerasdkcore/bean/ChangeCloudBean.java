/*
 * Holds six int and two String fields, each behind a plain getter and setter. It does not extend
 * PostBody, so it has no app fields or sign and maps to JSON by its own fields alone.
 * CloudStatusBean uses the same names but keeps times as long and adds showPremiumFlag.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class ChangeCloudBean {
    /**
     * Fields are private; Gson reads and writes them by reflection, so JSON mapping bypasses the
     * setters.
     */
    @Expose
    private int endTime;
    @Expose
    private int isUploadFlag;
    @Expose
    private int nextTime;
    @Expose
    private String orderCode;
    @Expose
    private String packageName;
    @Expose
    private int startTime;
    @Expose
    private int subType;
    @Expose
    private int upgradeStatus;

    /**
     * Setters store values unchecked; no range or ordering between start, end and next times is
     * enforced.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public void setIsUploadFlag(int isUploadFlag) {
        this.isUploadFlag = isUploadFlag;
    }

    public int getIsUploadFlag() {
        return this.isUploadFlag;
    }

    public void setNextTime(int nextTime) {
        this.nextTime = nextTime;
    }

    public int getNextTime() {
        return this.nextTime;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderCode() {
        return this.orderCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public int getUpgradeStatus() {
        return this.upgradeStatus;
    }
}
