/*
 * Drives YiCameraSdk's static entry points: initialisation, login, the camera list, the last-frame
 * preview and camera info read over P2P. setUp only loads the SDK on the local cloud, so each test
 * that needs cameras first calls SignedIn.devices. Results that arrive through YiCallback are
 * placed in an AtomicReference. SignedIn.awaitMain then runs the main looper until the reference
 * is set, or returns null after the timeout.
 */
package com.syvolin.yicamerasdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.syvolin.base.bean.CameraInfos;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's account jobs, as the YiVideoStream plugins call them, against the cloud stand-in and
 * the simulated cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class YiCameraSdkTest {
    /**
     * The application context that the SDK calls and snapshot paths need.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SignedIn.load(app);
    }

    @Test
    public void loadSetsUpTheFeatureTableTheStoreAndThePasswordHandler() {
        // After load, the SDK is marked initialised, the feature table gives the h30 model a
        // preset support of 1, and the database instance exists.
        assertTrue(YiCameraSdk.inited);
        assertEquals(1, DeviceFeatureManager.getInstance().get("h30").getPresetSupport());
        assertNotNull(AppDataBase.getInstance());
    }

    @Test
    public void loginResolvesForAUserTheCloudHoldsAndGivesTheCodeForOneItDoesnt() throws Exception {
        // The result has the form "verified code": 20000 for the user's real token and 40100 with
        // false for a wrong one.
        assertEquals("true 20000", SignedIn.login(SignedIn.OPEN_ID, SignedIn.TOKEN));
        assertEquals(YiCameraSdk.getUUID(), YiCameraSdk.uuid); // the stored one, new on a fresh install
        assertEquals("false 40100", SignedIn.login(SignedIn.OPEN_ID, "tk-wrong"));
    }

    @Test
    public void refreshDevicesBringsTheUsersCamerasToTheRegistryAndTheStore() throws Exception {
        // With no open ID, getDeviceList is expected to fail on its own, with "empty openid or
        // user token".
        YiCameraSdk.openId = null;
        assertEquals("empty openid or user token", YiCameraSdk.getDeviceList().test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).errors().get(0).getMessage());

        List<DeviceInfo> devices = SignedIn.devices();
        // All four of the user's cameras, but not the other user's, are expected both in the
        // registry and in the stored device table.
        assertEquals(4, devices.size());
        DeviceInfo camera = DevicesManager.findDeviceByUID(SignedIn.CAMERA);
        assertEquals("Living room", camera.nickName);
        assertEquals("k7Qm2pX9", camera.viewPassword);
        assertNull(DevicesManager.findDeviceByUID(SignedIn.OTHERS_CAMERA));
        assertEquals(4, AppDataBase.getInstance().getAllDevices().blockingGet().size());
    }

    @Test
    public void previewIsTheLastSnapshotAndFailsForAnUnknownCameraOrAMissingFile() throws Exception {
        SignedIn.devices();
        // Both failures use code -1: a known camera with no snapshot file gives one message, an
        // unknown UID another.
        assertEquals("fail -1 Not found the last frame", preview(SignedIn.CAMERA));
        assertEquals("fail -1 Not found the camera", preview("TNPUSAC-999999-NONEE"));

        // The JPEG is written at the path the device itself reports, so the next preview finds it
        // and decodes it to 4x3.
        File snapshot = new File(DevicesManager.findDeviceByUID(SignedIn.CAMERA).getLastDeviceSnapPath(app));
        snapshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals("4x3", preview(SignedIn.CAMERA));
    }

    /**
     * Success gives "WIDTHxHEIGHT" and failure gives "fail code message". A callback that never
     * comes within 10 seconds yields null.
     */
    private String preview(String uid) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        YiCameraSdk.lastFrameImageWithUid(app, uid, new YiCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                result.set(bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onFail(int code, String msg) {
                result.set("fail " + code + " " + msg);
            }
        });
        return SignedIn.awaitMain(result, 10000);
    }

    @Test
    public void cameraInfoComesFromTheCameraOverP2p() throws Exception {
        SignedIn.devices();
        CameraInfos info = cameraInfo(SignedIn.CAMERA);
        assertEquals("9.0.36.02_202301", info.firmwareVersion);
        assertEquals("Living room", info.cameraName);
        assertTrue(info.personDetection);
        // The expected SD-used figure is 9488, written as the difference of the two numbers.
        assertEquals(30528 - 21040, info.SDUsedMemory);
        assertTrue(info.motionDetection);
        // alerts never set on the cloud: off
        assertFalse(cameraInfo(SignedIn.H21).motionDetection);
    }

    @Test
    public void aRefusedPasswordIsFetchedFromTheCloudDecryptedAndApplied() throws Exception {
        SignedIn.devices();
        // Closing all connections makes the next call connect again, this time with the stale
        // password set just below.
        AntsCameraManage.closeAllCamera();
        DevicesManager.findDeviceByUID(SignedIn.CAMERA).viewPassword = "stale";

        CameraInfos info = cameraInfo(SignedIn.CAMERA);
        assertEquals("9.0.36.02_202301", info.firmwareVersion);
        // After the refused connection, the camera's password is expected to be back to the
        // cloud's value, k7Qm2pX9, and the camera info read succeeds.
        assertEquals("k7Qm2pX9", DevicesManager.findDeviceByUID(SignedIn.CAMERA).viewPassword);
    }

    @Test
    public void aCameraTheCloudForbidsIsRefused() throws Exception {
        // Signed in as the second user, the other user's camera is refused, and the P2P error text
        // comes back through onFail.
        SignedIn.login("yi-user-1002", "tk-1002-77b0d1");
        YiCameraSdk.getDeviceList().blockingGet();
        assertEquals("p2p connect: errorCode = -1004", cameraInfoCall(SignedIn.OTHERS_CAMERA));
    }

    private CameraInfos cameraInfo(String uid) throws Exception {
        Object info = cameraInfoCall(uid);
        // The assertion message shows whatever came back instead, either the failure text or null
        // on timeout.
        assertTrue(String.valueOf(info), info instanceof CameraInfos);
        return (CameraInfos) info;
    }

    /**
     * The result holds either CameraInfos or the failure message, with a wait of up to 15 seconds.
     */
    private Object cameraInfoCall(String uid) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        YiCameraSdk.getCameraInfo(app, uid, new YiCallback<CameraInfos>() {
            @Override
            public void onSuccess(CameraInfos info) {
                result.set(info);
            }

            @Override
            public void onFail(int code, String msg) {
                result.set(msg);
            }
        });
        return SignedIn.awaitMain(result, 15000);
    }
}
