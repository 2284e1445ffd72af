/*
 * Declares, without any implementation, the device data and actions the camera UI relies on:
 * ownership, online state, permissions, resolutions, features and identifiers. Screens can then
 * work with any class that provides them.
 */
package com.syvolin.base.bean;

import android.content.Context;

/**
 * What the camera UI reads of a device, whichever model class (the cloud's bean or the full
 * device model) holds it.
 */
public interface IDeviceInfo {
    String getLastBlurDeviceSnapPath(Context context);
    String getLastDeviceSnapPath(Context context);
    boolean isMyDevice();
    boolean isOnline();
    long getOfflineTime();
    String getNickName();
    int getInterestsGetState();
    void triggerCameraSyncFromServer();
    boolean isVideoAlertFlag();
    String getViewPassword();
    boolean isUtc();
    int isSetPincode();
    /**
     * Of all the methods, only setTalkMode and triggerCameraSyncFromServer return nothing; the
     * rest return a value.
     */
    void setTalkMode(boolean z);
    boolean isTalkMode();
    String getTimezone();
    boolean isIot();
    int getResolution();
    int getChooseResolution();
    int deviceType();
    boolean isOthers();
    int getShareType();
    boolean isOpen();
    long lastOnlineTime();
    boolean hasViewPermission();
    boolean isAbilityEx(String str);
    boolean isH18OrM20();
    boolean isSupportGroupLive();
    boolean isCloudPromoteDevice();
    boolean isSupportDefaultHd();
    boolean isDeviceExAbilityCanUse(String str);
    boolean isSupportFeature(DeviceFeature feature);
    int getDeviceIconRes();
    String getDeviceConfig(String key);
    String getUid();
    String getDid();
    String getModel();
    String getPinCode();
}
