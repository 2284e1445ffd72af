package com.syvolin.bindcamera.utils;

import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

/**
 * The model of the camera being paired (the show_did preference), judged by the feature table.
 */
public class GetDeviceModel {

    /** Whether the camera being paired is a doorbell; false while the cloud has not named it. */
    public static boolean isDoorbellModel() {
        String did = PreferenceUtil.getInstance().getString("show_did");
        for (DeviceInfo device : DevicesManager.getDeviceList()) {
            if (did.equals(device.getDid())) {
                return com.syvolin.yicamerasdkcore.util.GetDeviceModel.isDoorbellModel(device.getModel());
            }
        }
        return false;
    }
}
