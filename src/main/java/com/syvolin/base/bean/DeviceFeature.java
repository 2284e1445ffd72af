package com.syvolin.base.bean;

/**
 * Features a device may have. Apart from the first three, which the device model decides, each
 * constant is named as the field of the feature table (DeviceFeatureInfo) that holds it.
 */
public enum DeviceFeature {
    batteryOnly,
    cloud16XSupport,
    cloudSupport,
    sdcardSupport
}
