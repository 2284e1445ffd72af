/*
 * Exercises YiCameraSdkService calls against the local cloud server, each as an RxJava Single that
 * the test blocks on. Every test runs after a full sign-in, so the user's cameras are already in
 * DevicesManager. Successful calls are checked by value. Failed calls go through error(), which
 * turns the Single's first error into text. Some tests change cloud data and read it back, either
 * through the service or through the device registry after a fresh camera list.
 */
package com.syvolin.yicamerasdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syvolin.yicamerasdkcore.bean.AlertSwitchInfo;
import com.syvolin.yicamerasdkcore.bean.FirmwareUpdateInfo;
import com.syvolin.yicamerasdkcore.bean.ServerDevicePostInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.reactivex.Single;

/**
 * The SDK's public calls that need only the cloud, against the cloud stand-in, signed in as a user
 * of its data.
 */
@RunWith(RobolectricTestRunner.class)
public class YiCameraSdkServiceTest {
    /**
     * The shared service instance, taken only after sign-in so that its calls carry the signed-in
     * user.
     */
    private YiCameraSdkService service;

    @Before
    public void setUp() throws Exception {
        // The order matters: load starts the cloud and initialises the SDK on it, and devices then
        // needs that SDK to log in and fill the registry.
        SignedIn.load(RuntimeEnvironment.getApplication());
        SignedIn.devices();
        service = YiCameraSdkService.instance();
    }

    /**
     * Precondition: the call must fail within 10 seconds, since errors().get(0) throws when the
     * list is empty. An error list that is still empty after the wait would surface as that
     * exception, not as an assertion.
     */
    private static String error(Single<?> call) {
        Throwable error = call.test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS).errors().get(0);
        // A YiApiException is shown as "code message", for example UNABLE_BIND followed by " the
        // camera is bound to another account"; any other error is shown by its message alone.
        return error instanceof YiApiException ? ((YiApiException) error).code + " " + error.getMessage() : error.getMessage();
    }

    @Test
    public void bindCodesPincodesAndDeletingACamera() {
        // The code obtained here is passed on unchanged to checkBindcode, where state 0 is
        // expected.
        String code = service.getBindCode("YI0100004").blockingGet();
        assertEquals(8, code.length());
        assertEquals(0, service.checkBindcode(code).blockingGet().state);
        // YI0100003 is expected to be refused with UNABLE_BIND; its message says the camera is
        // bound to another account.
        assertEquals(YiApiException.UNABLE_BIND + " the camera is bound to another account", error(service.getBindCode("YI0100003")));

        // the doorbell has no pincode until one is set
        assertFalse(service.checkPinCode(SignedIn.DOORBELL, "0000").blockingGet());
        // While no pincode is set, a non-empty old pincode counts as wrong; only an empty old
        // pincode is accepted, as the next line shows.
        assertEquals("wrong pincode", error(service.setPincode(SignedIn.DOORBELL, "0000", "1357")));
        assertTrue(service.setPincode(SignedIn.DOORBELL, "", "1357").blockingGet());
        assertTrue(service.checkPinCode(SignedIn.DOORBELL, "1357").blockingGet());

        // The user has four cameras, so removing one leaves three in the fetched list.
        assertTrue(service.deleteCamera(SignedIn.CAMERA).blockingGet());
        assertEquals(3, service.getCameraList().blockingGet().size());
        // The other user's camera is not found for this account, so deleting it fails.
        assertEquals("no such device", error(service.deleteCamera(SignedIn.OTHERS_CAMERA)));
    }

    @Test
    public void aCamerasNamePushSettingsTimeZoneLanguageAndFirmware() {
        // The new name reaches DevicesManager only when the camera list is fetched again, which is
        // checked at the end of this test.
        assertTrue(service.updateCameraInfo(SignedIn.CAMERA, "Kitchen", "").blockingGet());
        AlertSwitchInfo push = service.getAlertInfo(SignedIn.CAMERA).blockingGet();
        assertEquals("1", push.mFlag);
        // The same object is changed and sent back, so the other fields, such as the time periods,
        // travel with it unchanged.
        push.mFlag = "0";
        assertTrue(service.updateAlertPush(SignedIn.CAMERA, push).blockingGet());
        AlertSwitchInfo stored = service.getAlertInfo(SignedIn.CAMERA).blockingGet();
        // the time periods come back as they were sent
        assertEquals("0 " + push.timePeriods, stored.mFlag + " " + stored.timePeriods);

        JsonObject before = service.getDevicesInfo(Collections.singletonList(SignedIn.CAMERA)).blockingGet().getAsJsonObject();
        assertEquals("Europe/Berlin", before.getAsJsonObject(SignedIn.CAMERA).get("timezone").getAsString());
        // The arguments are the UID, the time zone, the language and an appParam JSON string.
        // blockingGet only waits for the call; its result is not checked.
        service.setDevicesInfo(new ServerDevicePostInfo(SignedIn.CAMERA, "Asia/Tokyo", "ja-JP", "{\"record_duration\":60}")).blockingGet();
        JsonObject after = service.getDevicesInfo(Collections.singletonList(SignedIn.CAMERA)).blockingGet()
                .getAsJsonObject().getAsJsonObject(SignedIn.CAMERA);
        assertEquals("Asia/Tokyo ja-JP 60", after.get("timezone").getAsString() + " " + after.get("language").getAsString()
                + " " + after.getAsJsonObject("appParam").get("record_duration").getAsInt());

        FirmwareUpdateInfo update = service.getFirmware(SignedIn.CAMERA, "", "9.0.36.02_202301", "").blockingGet();
        assertTrue(update.needUpdate);
        assertEquals("9.0.40.01_202305", update.version);
        assertFalse(service.getFirmware(SignedIn.DOORBELL, "", "11.2.3.10_202210", "").blockingGet().needUpdate);
        // This re-fetch refreshes the registry, which is what makes the Kitchen rename visible
        // through findDeviceByUID.
        service.getCameraList().blockingGet();
        assertEquals("Kitchen", DevicesManager.findDeviceByUID(SignedIn.CAMERA).nickName);
    }

    @Test
    public void openIdAndARefreshedTokenThatSignsIn() throws Exception {
        // The app ID and token resolve to the user's open ID.
        assertEquals(SignedIn.OPEN_ID, service.getOpenIdInfo(SignedIn.APP_ID, SignedIn.TOKEN).blockingGet().openId);
        // The refreshed token is read from the "token" field of the reply and must sign in with
        // the same verify code, 20000, as the original token.
        String token = service.refreshToken().blockingGet().getAsJsonObject().get("token").getAsString();
        assertEquals("true 20000", SignedIn.login(SignedIn.OPEN_ID, token));
    }

    @Test
    public void cloudStorageOfAnUnpaidCamera() {
        // For a camera without a subscription, the premium flag is 1 and the order code is empty.
        // Changing the plan fails, and each order call on an unknown order ID fails.
        assertEquals(1, service.getCloudStatus(SignedIn.CAMERA).blockingGet().getShowPremiumFlag());
        assertEquals("", service.getCloudStatus(SignedIn.CAMERA).blockingGet().getOrderCode());
        assertEquals("no cloud subscription", error(service.changeCloudService(SignedIn.CAMERA, 1)));
        assertEquals("no such order", error(service.getOrderCancel("order-1")));
        assertEquals("no such order", error(service.getOrderRenew("order-1")));
        assertEquals("no such order", error(service.getOrderUpgrade("order-1")));

        // The time range 0 to 1766000000 holds two videos, one image and two days of recordings
        // for this camera.
        assertEquals(2, service.getCloudVideoInfo(SignedIn.CAMERA, 0, 1766000000L, "0").blockingGet()
                .getAsJsonObject().getAsJsonArray("videos").size());
        assertEquals(1, service.getCloudImages(SignedIn.CAMERA, 0, 1766000000L, "0").blockingGet().images.size());
        assertEquals(2, service.getCloudVideoDates(SignedIn.CAMERA, 0, 1766000000L).blockingGet().getStats().get(0).getDays().size());
        // Deleting the span from 1765000000 to 1765000060 takes one of the two days out of the
        // date statistics.
        service.deleteCloudInfo(SignedIn.CAMERA, 1765000000L, 1765000060L).blockingGet();
        assertEquals(1, service.getCloudVideoDates(SignedIn.CAMERA, 0, 1766000000L).blockingGet().getStats().get(0).getDays().size());
    }
}
