package com.syvolin.yicamerasdkcore.util;

import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;

public class GetDeviceModel {

    /** Whether the model is a doorbell, by the feature table. */
    public static boolean isDoorbellModel(String model) {
        return DeviceFeatureManager.getInstance().get(model).getDoorbellSupport() == 1;
    }
}
