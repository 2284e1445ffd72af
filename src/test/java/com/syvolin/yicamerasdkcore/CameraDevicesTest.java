package com.syvolin.yicamerasdkcore;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraDevicesTest {

    @Test
    public void featureTableModelsReadOverTheDefaultAndSkipUnknownKeys() {
        DeviceFeatureManager features = DeviceFeatureManager.getInstance();
        features.load(JsonParser.parseString("{\"default\":{\"timeZoneSupport\":1,\"platform\":2},"
                + "\"models\":{\"h30\":{\"presetSupport\":1,\"futureKey\":[1,{\"a\":2}],\"platform\":5}},"
                + "\"serverModels\":{}}").getAsJsonObject());
        DeviceFeatureInfo h30 = features.get("h30");
        assertEquals(1, h30.timeZoneSupport);
        assertEquals(1, h30.presetSupport);
        assertEquals(5, h30.platform);
        DeviceFeatureInfo other = features.get("y99");
        assertEquals(0, other.presetSupport);
        assertEquals(2, other.platform);
    }
}
