package com.syvolin.bindcamera.doorbell;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvolin.bindcamera.ConfigWifiActivity;
import com.syvolin.yicamerasdkcore.YiCameraSdk;

/**
 * The doorbell's Wi-Fi step; its static mConfigWifiActivity is the Wi-Fi step's one.
 */
@Route(path = YiCameraSdk.AROUTE_PATH_PRE_CONNECT_DOORBELL)
public class DoorbellConfigWifiActivity extends ConfigWifiActivity {
}
