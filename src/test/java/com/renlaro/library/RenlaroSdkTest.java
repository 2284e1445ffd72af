package com.renlaro.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaro.library.http.DeviceWifi;
import com.renlaro.server.IotBroker;
import com.renlaro.server.RenlaroCloud;
import com.tutk.IOTC.TUTKCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The Renlaro SDK's public calls that no screen uses yet, against the simulated camera and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RenlaroSdkTest {
    /**
     * Cloud name and app environment, the same pair the authorization test posts as cloudName and
     * appEnv; "renlaro,staging" is expected to fail as an unknown environment.
     */
    private static final String ENV = "renlaro,prod";
    private RenlaroSdk sdk;
    private RenlaroCloud cloud;
    /**
     * CopyOnWriteArrayList lets awaitEvent stream over the list while SDK callbacks append to it
     * from their own threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        cloud = RenlaroCloud.startAll();
        sdk = RenlaroSdk.RB_sharedInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls for up to 15 s, idling the main looper each round so callbacks posted there run;
     * returns null on timeout, so the caller's assertion then fails.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return v;
    }

    /**
     * Returns the first recorded event starting with the prefix, e.g. "ok 10001" for a completed
     * connect, or null if none arrives in time.
     */
    private String awaitEvent(String prefix) throws InterruptedException {
        return await(() -> events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null));
    }

    /**
     * Records connect results as "ok <code>" or "fail <code>"; the failure text is dropped, since
     * tests match only codes.
     */
    private final CameraCallBack cameraEvents = new CameraCallBack() {
        @Override
        public void onCameraSuccess(int retCode) {
            events.add("ok " + retCode);
        }

        @Override
        public void onCameraFail(int retCode, String retFailCnt) {
            events.add("fail " + retCode);
        }
    };

    /**
     * Setting results become "set <type>", "setfail <type>", or for AWS cameras "aws <type>
     * <configJson>", so tests can match on the JSON too.
     */
    private final CameraSettingCallBack settingEvents = new CameraSettingCallBack() {
        @Override
        public void onCameraSettingSuccess(int type) {
            events.add("set " + type);
        }

        @Override
        public void onCameraSettingFail(int type) {
            events.add("setfail " + type);
        }

        @Override
        public void onAwsCameraSettingSuccess(int type, String configJson) {
            events.add("aws " + type + " " + configJson);
        }
    };

    /**
     * Connects with type 1 and the demo credentials and waits for code 10001; only then is the
     * setting listener registered, and the matching simulated camera is returned so its state can
     * be inspected.
     */
    private TUTKCamera.SimCamera connectP2P() throws InterruptedException {
        sdk.RB_startConnect("DEMOUID00000001", "admin", "123456", 1, "", cameraEvents);
        assertNotNull(awaitEvent("ok 10001"));
        sdk.RB_setCameraSettingListener(settingEvents);
        return TUTKCamera.findCamera("DEMOUID00000001");
    }

    private void connectAws() throws InterruptedException {
        List<String> aws = new CopyOnWriteArrayList<>();
        // Only the first callback value counts: it must be "connected", and any error text fails
        // the assertion with that text.
        sdk.RB_getCertificateAndConnectAws(ENV, RenlaroCloud.DEMO_USER, new CameraCallBack.getAwsCertificateCallback() {
            @Override
            public void onSuccess() {
                aws.add("connected");
            }

            @Override
            public void onError(String error) {
                aws.add(error);
            }
        });
        assertEquals("connected", await(() -> aws.isEmpty() ? null : aws.get(0)));
    }

    @Test
    public void aNewCameraIsAddedThroughItsSoftApAndRegistered() throws Exception {
        String[] invite = new String[2];
        // The token is requested first; its device id is needed later for the Wi-Fi step and the
        // cloud lookup.
        sdk.RB_getCameraInviteToken(ENV, "356938035643809", "Europe/Berlin", new CameraCallBack.getInviteTokenCallback() {
            @Override
            public void onError(String error) {
                invite[0] = "error " + error;
            }

            @Override
            public void onSuccess(String inviteToken, String deviceId) {
                // deviceId is stored before the token, because await watches invite[0]: once it is
                // non-null, invite[1] is already set.
                invite[1] = deviceId;
                invite[0] = inviteToken;
            }
        });
        // A successful call yields a 32-character token; an error yields "error ..." of another
        // length.
        assertEquals(32, await(() -> invite[0]).length());

        List<ArrayList<DeviceWifi>> scan = new ArrayList<>();
        sdk.RB_getCameraSearchWiFiList(new CameraCallBack.addCameraGetWiFiList() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(ArrayList<DeviceWifi> deviceWifis) {
                scan.add(deviceWifis);
            }
        });
        // Waits for the first scan result and expects HomeNet as its first network.
        assertEquals("HomeNet", await(() -> scan.isEmpty() ? null : scan.get(0)).get(0).ssid);

        String[] added = new String[1];
        sdk.RB_addCameraWithInviteToken("", new CameraCallBack.addInviteTokenCallback() {
            @Override
            public void onError(String error) {
                added[0] = "error " + error;
            }

            @Override
            public void onSuccess(String uid, String sn) {
                added[0] = uid + " " + sn;
            }
        });
        // The success value is uid and sn joined by a space, as written in onSuccess.
        assertEquals("NEWUID000000042 RLSN000042", await(() -> added[0]));

        String[] wifi = new String[1];
        // Joins the camera to HomeNet with the device id from the token step.
        sdk.RB_addCameraWithWiFiSsid("1001", invite[1], true, "HomeNet", "HomeNet", "s3cret-pass", "WPA2", new CameraCallBack.addCameraWithWiFiSsid() {
            @Override
            public void onError(String error) {
                wifi[0] = "error " + error;
            }

            @Override
            public void onSuccess() {
                wifi[0] = "joined";
            }
        });
        assertEquals("joined", await(() -> wifi[0]));

        String[] registered = new String[1];
        sdk.RB_getCameraRegistrationResult(ENV, new CameraCallBack.getCameraRegistrationResult() {
            @Override
            public void onSuccess() {
                registered[0] = "registered";
            }

            @Override
            public void onError(int errorCode, String error) {
                registered[0] = errorCode + " " + error;
            }
        });
        assertEquals("registered", await(() -> registered[0]));
        assertEquals("HomeNet", cloud.devices.get(invite[1]).get("wifiSsid").getAsString());
    }

    @Test
    public void avatarAndAboutInfoComeFromTheCloud() throws Exception {
        String[] avatar = new String[1];
        sdk.RB_getCameraAvatar(ENV, "dev-1", new CameraCallBack.getCameraAvatar() {
            @Override
            public void onSuccess(String cameraAvatar) {
                avatar[0] = cameraAvatar;
            }

            @Override
            public void onError(String error) {
                avatar[0] = "error " + error;
            }
        });
        assertEquals("avatar-DEMOSN0001.jpg", await(() -> avatar[0]));
        CameraBaseInfo[] about = new CameraBaseInfo[1];
        sdk.RB_getAboutCameraInfo(ENV, "dev-1", new CameraCallBack.getAboutCameraInfo() {
            @Override
            public void onSuccess(CameraBaseInfo cameraBaseInfo) {
                about[0] = cameraBaseInfo;
            }

            @Override
            public void onError(String error) {
            }
        });
        assertEquals("DEMOSN0001", await(() -> about[0]).getCameraSn());
        assertEquals("V105", about[0].getFwVersion());
    }

    @Test
    public void settingsAudioFirmwareAndStatusGoOverP2p() throws Exception {
        TUTKCamera.SimCamera cam = connectP2P();
        // Switch type 5 set on and row type 103 set to 2; waiting for "set 103" first and then
        // checking "set 5" relies on the two results arriving in call order.
        sdk.RB_settingCameraSwitchWithRbType(1, "", 5, true);
        sdk.RB_settingCameraRowWithRbType(1, "", 103, 2);
        assertNotNull(awaitEvent("set 103"));
        assertTrue(events.contains("set 5"));
        // The simulated camera stores the switch as 1 under key 8232 and the row value 2 under key
        // 8216.
        assertEquals(Integer.valueOf(1), cam.settings.get(8232));
        assertEquals(Integer.valueOf(2), cam.settings.get(8216));
        sdk.RB_controlCameraPlayAudio(1, "", 2);
        // One idle of the main looper lets both commands run; "V107" is read as the number 107.
        sdk.RB_setFwVersion("V107");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cam.playedAudio);
        assertEquals(107, TUTKCamera.getInstance().fwVersion);
        // Channel index 0, not speaking, and the fixed version string are checked while still
        // connected.
        assertEquals(0, sdk.getmAvChannelIndex());
        assertFalse(sdk.RB_isSpeaking());
        assertEquals("RenlaroSdk Version:0.0.9", sdk.RB_getSdkVserion());
        // Disconnect reports code 10004.
        sdk.RB_doDisConnectCamera();
        assertNotNull(awaitEvent("ok 10004"));
    }

    @Test
    public void snapshotIsTakenAndSavedToTheGallery() throws Exception {
        connectP2P();
        // The player needs a surface holder; a bare SurfaceView's holder is enough here.
        assertTrue(sdk.RB_initPlayer(new android.view.SurfaceView(RuntimeEnvironment.getApplication()).getHolder()));
        sdk.RB_startShowAV();
        // Code 10002 signals that video is showing; the capture then returns a 64-pixel-wide
        // frame.
        assertNotNull(awaitEvent("ok 10002"));
        assertTrue(sdk.RB_isShowing());
        Bitmap shot = sdk.RB_doCapture("");
        assertEquals(64, shot.getWidth());
        assertTrue(sdk.saveImageQ(shot, "front-door"));
        // The first MediaStore insert names the picture and files it under DCIM/XDC01.
        ContentValues row = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("front-door", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("DCIM/XDC01", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The first update sets IS_PENDING to 0, releasing the entry once its data is written.
        assertEquals(Integer.valueOf(0), shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getUpdateStatements().get(0)
                .getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        sdk.RB_doDisConnectCamera();
        assertNotNull(awaitEvent("ok 10004"));
    }

    @Test
    public void settingsAudioAndConfigGoThroughTheShadowForAwsCameras() throws Exception {
        connectAws();
        sdk.RB_setCameraSettingListener(settingEvents);
        sdk.RB_subscribeToAwsTopicConfig("DEMO-THING-3");
        // The sleep gives the subscription 300 ms before the config is requested; the request is
        // then answered with an "aws 7" report.
        Thread.sleep(300);
        sdk.RB_getCameraConfig("DEMO-THING-3");
        assertNotNull(awaitEvent("aws 7 "));
        sdk.RB_settingCameraSwitchWithRbType(3, "DEMO-THING-3", 5, true);
        // An AWS switch change comes back with the updated config JSON, which must show led true.
        assertTrue(awaitEvent("aws 5 ").contains("\"led\":true"));
        // The broker's stored shadow for the thing must agree with the reported config.
        assertTrue(IotBroker.start().shadows.get("DEMO-THING-3").get("led").getAsBoolean());
        sdk.RB_controlCameraPlayAudio(3, "DEMO-THING-3", 1);
        // The lambda returns null until the simulated camera DEMOUID00000003 has played audio 3,
        // so await keeps polling.
        assertEquals(Integer.valueOf(3), await(() -> TUTKCamera.findCamera("DEMOUID00000003").playedAudio == 3 ? 3 : null));
        sdk.RB_disconnectAws();
        // Polls while the status is still Connected, then expects ConnectionLost.
        assertEquals(AWSIotMqttClientStatus.ConnectionLost, await(() -> sdk.RB_getAwsConnectStatus() == AWSIotMqttClientStatus.Connected ? null : sdk.RB_getAwsConnectStatus()));
    }

    @Test
    public void connectFailuresReportTheirCodes() throws Exception {
        // An empty UID and a type-3 connect fail with -1 during the call itself, so they are
        // checked without waiting.
        sdk.RB_startConnect("", "admin", "123456", 1, "", cameraEvents);
        sdk.RB_startConnect("DEMOUID00000001", "admin", "123456", 3, "", cameraEvents);
        assertEquals(List.of("fail -1", "fail -1"), events);
        // An unknown UID fails later with -10005, a wrong password with -10008.
        sdk.RB_startConnect("NOSUCHUID000000", "admin", "123456", 1, "", cameraEvents);
        assertNotNull(awaitEvent("fail -10005"));
        sdk.RB_startConnect("DEMOUID00000001", "admin", "wrong", 1, "", cameraEvents);
        assertNotNull(awaitEvent("fail -10008"));
    }

    @Test
    public void cloudFailuresCallBack() throws Exception {
        // One slot per request, so each await sees only its own request's error.
        String[] avatar = new String[2];
        sdk.RB_getCameraAvatar("renlaro,staging", "dev-1", new CameraCallBack.getCameraAvatar() {
            @Override
            public void onSuccess(String cameraAvatar) {
            }

            @Override
            public void onError(String error) {
                avatar[0] = error;
            }
        });
        assertEquals("unknown environment", await(() -> avatar[0]));
        sdk.RB_getCameraAvatar(ENV, "dev-404", new CameraCallBack.getCameraAvatar() {
            @Override
            public void onSuccess(String cameraAvatar) {
            }

            @Override
            public void onError(String error) {
                avatar[1] = error;
            }
        });
        assertEquals("unknown device", await(() -> avatar[1]));
    }

    @Test
    public void theConfigIsPublishedAsTheShadowsDesiredState() {
        CameraConfig config = new CameraConfig();
        config.setSiren(true);
        config.setSpeakerVolume(2);
        // publishAwsMsg wraps the config JSON under state.desired; reading it back through Gson
        // must reproduce the same config text.
        JsonObject desired = JsonParser.parseString(AWSMqttUtils.publishAwsMsg(config.toString()).toString())
                .getAsJsonObject().getAsJsonObject("state").getAsJsonObject("desired");
        assertTrue(desired.get("siren").getAsBoolean());
        assertEquals(2, desired.get("speakerVolume").getAsInt());
        assertEquals(config.toString(), new Gson().fromJson(desired, CameraConfig.class).toString());
    }

    @Test
    public void theCloudTakesOnlyRequestsWithTheAuthorizationHeader() throws Exception {
        String url = OkHttpRequests.BASE_GET_URL;
        RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"cloudName\":\"renlaro\",\"appEnv\":\"prod\"}");
        OkHttpClient signed = new OkHttpClient.Builder().addInterceptor(new AddHeaderInterceptorV2()).build();
        String ok = signed.newCall(new Request.Builder().url(url).post(body).build()).execute().body().string();
        // The same POST is sent twice: through AddHeaderInterceptorV2 the cloud answers with
        // result true, without it with "unauthorized".
        String plain = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().body().string();
        assertTrue(ok.contains("\"result\":true"));
        assertTrue(plain.contains("unauthorized"));
    }
}
