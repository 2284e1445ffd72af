/*
 * Signs in, then calls the four PlayerApi endpoints through the shared Retrofit instance. Each
 * call is checked against the data field the cloud answers for the user's camera, and the last one
 * against the error code given for a camera the user does not own.
 */
package com.syvolin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.YiCameraHttp;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerApiTest {

    @Test
    public void theFourCallsReachTheCloudWhichServesThemForTheSignedInUser() throws Exception {
        // Loading and logging in happen before the service is created, so the calls below go out
        // for the signed-in user.
        SignedIn.load(RuntimeEnvironment.getApplication());
        SignedIn.login(SignedIn.OPEN_ID, SignedIn.TOKEN);
        PlayerApi api = YiCameraHttp.retrofit.create(PlayerApi.class);

        JsonObject tnp = api.getTNPDeviceInfo(Map.of("uid", SignedIn.CAMERA)).blockingGet().getAsJsonObject("data");
        assertEquals("KXDQUN:SYVOLIN", tnp.get("license").getAsString());
        JsonObject upgrade = api.getDeviceNewestVersion(Map.of("uid", SignedIn.CAMERA, "version", "9.0.36.02_202301"))
                .blockingGet().getAsJsonObject("data");
        assertTrue(upgrade.get("needUpdate").getAsBoolean());
        assertEquals("9.0.40.01_202305", upgrade.get("version").getAsString());
        String password = api.getDeviceSharedPassword(Map.of("uid", SignedIn.CAMERA)).blockingGet()
                .getAsJsonObject("data").get("password").getAsString();
        // The password is only checked to be non-empty and to differ from one fixed value, so any
        // other password passes.
        assertNotEquals("k7Qm2pX9", password);
        assertTrue(!password.isEmpty());
        api.uploadVisitRecord(Map.of("uid", SignedIn.CAMERA, "time", "1765000000")).blockingGet();
        // The second upload for the same camera answers a count of 2, so each upload adds a visit.
        JsonObject second = api.uploadVisitRecord(Map.of("uid", SignedIn.CAMERA, "time", "1765000100")).blockingGet();
        assertEquals(2, second.getAsJsonObject("data").get("visits").getAsInt());
        // Another user's camera comes back as a normal body whose code field is 40400, not as a
        // failed call.
        assertEquals(40400, api.uploadVisitRecord(Map.of("uid", SignedIn.OTHERS_CAMERA, "time", "1")).blockingGet().get("code").getAsInt());
    }
}
