/*
 * Robolectric tests, each run after SignedIn.load, that call the SDK's static helpers directly.
 * They reach the cloud through the Retrofit client in YiCameraHttp, waiting with blockingGet, or
 * through YiCameraSdkService callbacks, waiting with SignedIn.awaitMain. Expected values come from
 * YiCloudServer, which encrypts passwords and defines answer codes such as BAD_SIGN.
 */
package com.syvolin.yicamerasdkcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.yicamerasdkcore.bean.CameraUpdateInfo;
import com.syvolin.yicamerasdkcore.bean.ServerDeviceInfo;
import com.syvolin.yicamerasdkcore.device.CameraDevice;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureAdapter;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;
import com.syvolin.yicamerasdkcore.http.hmac.HmacSha1;
import com.syvolin.yicamerasdkcore.util.AESEnc;
import com.syvolin.yicamerasdkcore.util.AESUtil;
import com.syvolin.yicamerasdkcore.util.SecurityHttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import yicloud.YiCloudServer;

/**
 * The rules the account jobs rest on: the feature table, request signing, the password and media
 * encryption, reading the cloud's answers, and its error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Runs before each test, so no test depends on another having loaded first.
     */
    @Before
    public void setUp() throws Exception {
        SignedIn.load(RuntimeEnvironment.getApplication());
    }

    @Test
    public void featuresOfAModelAreItsEntryOverTheDefaultAndTheDefaultForAnUnknownModel() {
        // The shared table gives h30 a presetSupport and cloudSupport of 1. An unknown model and a
        // null model both get the default, where preset and doorbell support are 0.
        DeviceFeatureInfo h30 = DeviceFeatureManager.getInstance().get("h30");
        assertEquals(1, h30.getPresetSupport());
        assertEquals(1, h30.getCloudSupport());
        assertEquals(0, DeviceFeatureManager.getInstance().get("no-such-model").getPresetSupport());
        assertEquals(0, DeviceFeatureManager.getInstance().get(null).getDoorbellSupport());

        // Server model codes map to app models: "02" to y30, "98" to YUNYI_MODEL1, and "h30-pro"
        // to YUNYI_MODEL_H30.
        assertEquals("y30", DeviceInfo.getDeviceModelFromServer("02"));
        assertEquals(DeviceInfo.YUNYI_MODEL1, DeviceInfo.getDeviceModelFromServer("98"));
        assertEquals(DeviceInfo.YUNYI_MODEL_H30, DeviceInfo.getDeviceModelFromServer("h30-pro"));

        // A bare DeviceInfo looks up its features by model alone: y501c counts as a doorbell with
        // SD card support, while h30 is not a doorbell.
        DeviceInfo doorbell = new DeviceInfo();
        doorbell.model = "y501c";
        assertTrue(doorbell.doorbellSupport());
        assertTrue(doorbell.isSupportFeature(DeviceFeature.sdcardSupport));
        assertTrue(YiCameraSdk.isDoorbellModel("y501c"));
        assertFalse(YiCameraSdk.isDoorbellModel("h30"));
    }

    @Test
    public void theCloudsAbilitiesAreReadOverTheDefaultSkippingUnknownKeys() {
        // Gson only uses the adapter on DeviceFeatureInfo once it is registered. The adapter reads
        // the known keys and skips newAbility even though it is an object. Keys absent from the
        // JSON keep the default, so cloudSupport reads 1.
        Gson gson = new GsonBuilder().registerTypeAdapter(DeviceFeatureInfo.class, new DeviceFeatureAdapter()).create();
        DeviceFeatureInfo info = gson.fromJson("{\"presetSupport\":1,\"newAbility\":{\"x\":2},\"firmwareBranch\":\"beta\",\"sdcardSupport\":0}",
                DeviceFeatureInfo.class);
        assertEquals(1, info.getPresetSupport());
        assertEquals("beta", info.getFirmwareBranch());
        assertEquals(0, info.getSdcardSupport());
        assertEquals(1, info.getCloudSupport());
    }

    @Test
    public void requestsAreSignedWithHmacSha1AndTheCloudRefusesAChangedBody() throws Exception {
        // RFC 2202, test case 2
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", HmacSha1.EnResult("what do ya want for nothing?", "Jefe"));

        SignedIn.devices();
        YiCameraApi api = YiCameraHttp.retrofit.create(YiCameraApi.class);
        // The request is signed with the user's token, and the cloud accepts it. Changing a field
        // such as name after signing, or signing with another token, makes the cloud answer
        // BAD_SIGN.
        CameraUpdateInfo signed = new CameraUpdateInfo(SignedIn.CAMERA, "Hall", "");
        signed.generateSign(SignedIn.TOKEN);
        assertEquals(YiCameraSdkService.HTTPCODE_SUCCESS, api.editCamera(signed).blockingGet().code);
        signed.name = "Changed after signing";
        assertEquals(YiCloudServer.BAD_SIGN, api.editCamera(signed).blockingGet().code);
        CameraUpdateInfo otherKey = new CameraUpdateInfo(SignedIn.CAMERA, "Hall", "");
        otherKey.generateSign("tk-not-the-users");
        assertEquals(YiCloudServer.BAD_SIGN, api.editCamera(otherKey).blockingGet().code);
    }

    @Test
    public void passwordsAreDecryptedWithTheUidsFirst16CharsAndMediaWithTheirPassword() throws Exception {
        // The password is encrypted for the camera's uid. Using the first 16 characters of that
        // uid as the AES key recovers it in both decrypt helpers. The doorbell's first 16
        // characters give an empty string rather than an exception.
        String encrypted = YiCloudServer.encryptPassword(SignedIn.CAMERA, "k7Qm2pX9");
        assertEquals("k7Qm2pX9", YiCameraSdkService.AESDecrypt(SignedIn.CAMERA.substring(0, 16), encrypted));
        assertEquals("k7Qm2pX9", CameraDevice.AESDecrypt(SignedIn.CAMERA.substring(0, 16), encrypted));
        assertEquals("", YiCameraSdkService.AESDecrypt(SignedIn.DOORBELL.substring(0, 16), encrypted));
        // An odd-length hex string cannot be split into whole bytes, so hex2byte returns null.
        assertNull(YiCameraSdkService.hex2byte("abc"));

        byte[] clip = "clip bytes".getBytes(StandardCharsets.UTF_8);
        // The media key is the MD5 digest of the password. AESUtil.decrypt derives the same key
        // from "v1" and returns the clip, while "v2" gives null.
        byte[] key = MessageDigest.getInstance("MD5").digest("v1".getBytes(StandardCharsets.UTF_8));
        byte[] sealed = new AESEnc(key).encrypt(clip);
        assertArrayEquals(clip, AESUtil.decrypt(sealed, "v1"));
        assertNull(AESUtil.decrypt(sealed, "v2"));

        // An shttp URL comes back as plain http in first, and the text after # comes back
        // separately in second.
        assertEquals("http://127.0.0.1:8080/media/a.jpg", SecurityHttpUtil.parseSUrl("shttp://127.0.0.1:8080/media/a.jpg#p1").first);
        assertEquals("p1", SecurityHttpUtil.parseSUrl("shttp://127.0.0.1:8080/media/a.jpg#p1").second);
    }

    @Test
    public void theCloudsCameraListAndDeviceParametersAreRead() throws Exception {
        // password holds the encrypted form, which toDeviceInfo decrypts into viewPassword. The
        // ipcParam fields land on DeviceInfo, with p2p_encrypt becoming isMediaEncrypted.
        String json = "{\"uid\":\"" + SignedIn.CAMERA + "\",\"did\":\"YI1\",\"model\":\"h30\",\"name\":\"A\",\"password\":\""
                + YiCloudServer.encryptPassword(SignedIn.CAMERA, "pw12345678") + "\",\"hasPincode\":false,"
                + "\"ipcParam\":{\"ssid\":\"Net\",\"rssi\":-50,\"p2p_encrypt\":false,\"wakeup\":true},\"appParam\":{}}";
        DeviceInfo device = new Gson().fromJson(json, CameraDevice.class).toDeviceInfo();
        assertEquals("pw12345678", device.viewPassword);
        assertEquals("Net -50 false true", device.ssid + " " + device.rssi + " " + device.isMediaEncrypted + " " + device.wakeup);

        // With hasPincode true the view password is left empty. With an empty password it becomes
        // the fixed "888888".
        CameraDevice pincode = new Gson().fromJson(json.replace("\"hasPincode\":false", "\"hasPincode\":true"), CameraDevice.class);
        assertEquals("", pincode.toDeviceInfo().viewPassword);
        CameraDevice noPassword = new Gson().fromJson(json.replaceAll("\"password\":\"[0-9a-f]+\"", "\"password\":\"\""), CameraDevice.class);
        assertEquals("888888", noPassword.toDeviceInfo().viewPassword);

        // parse reads timezone and language from the top level, and the power schedule and record
        // duration from appParam. An enable of 1 switches on schedule_power_on, while the missing
        // off entry stays disabled.
        ServerDeviceInfo params = new ServerDeviceInfo();
        params.parse(SignedIn.DOORBELL, new JSONObject("{\"timezone\":\"UTC\",\"language\":\"en\",\"appParam\":"
                + "{\"schedule_power\":{\"schedule_power_on\":{\"enable\":1,\"time\":\"07:00\"}},\"record_duration\":20}}"));
        assertEquals("UTC en", params.mTimeZone + " " + params.mLanguage);
        assertTrue(params.mServerDeviceInfoPowerScheduleOn.enabled);
        assertEquals("07:00", params.mServerDeviceInfoPowerScheduleOn.time);
        assertFalse(params.mServerDeviceInfoPowerScheduleOff.enabled);
        assertEquals(20, params.mServerDeviceInfoRecordDuration.duration);
    }

    @Test
    public void theCloudsErrorCodesReachTheCallerAndANetworkFailureIsCodeZero() throws Exception {
        // A wrong token fails login with 40100. The camera-list callback then gets that same code
        // with the cloud's message, and getDeviceList yields an empty list.
        assertEquals("false 40100", SignedIn.login(SignedIn.OPEN_ID, "tk-wrong"));
        assertEquals("40100 unknown user or token", cameraList());
        assertTrue(YiCameraSdk.getDeviceList().blockingGet().isEmpty());

        // Nothing listens on port 1 of the loopback address, so the request fails before any
        // answer arrives. The callback then gets code 0 together with the connection error text.
        YiCameraSdk.URL = "http://127.0.0.1:1/";
        SignedIn.login(SignedIn.OPEN_ID, SignedIn.TOKEN);
        assertTrue(cameraList().startsWith("0 Failed to connect"));
    }

    /**
     * Each callback writes one string, either "ok" with the device count or the code and message.
     * The helper waits up to 10000 ms for it.
     */
    private static String cameraList() throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        YiCameraSdkService.instance().getCameraList(new YiCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> devices) {
                result.set("ok " + devices.size());
            }

            @Override
            public void onFail(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        return SignedIn.awaitMain(result, 10000);
    }
}
