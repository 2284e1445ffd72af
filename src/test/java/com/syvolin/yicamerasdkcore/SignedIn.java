package com.syvolin.yicamerasdkcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import yicloud.YiCloudServer;

/**
 * Test helper: the cloud stand-in started and the SDK pointed at it, set up as the YiVideoStream
 * plugin's load does it, and a user of the cloud's data signed in as its login does it.
 */
public final class SignedIn {
    public static final String APP_ID = "YOUR_YI_APP_ID";
    public static final String OPEN_ID = "yi-user-1001";
    public static final String TOKEN = "tk-1001-a8f3c2";
    /** The user's cameras as the cloud has them: an h30, a doorbell (y501c), an H21 and a y31; another user's camera. */
    public static final String CAMERA = "TNPUSAC-100001-CAMAA";
    public static final String DOORBELL = "TNPUSAC-100002-CAMBB";
    public static final String H21 = "TNPUSAC-100005-CAMEE";
    public static final String Y31 = "TNPUSAC-100006-CAMFF";
    public static final String OTHERS_CAMERA = "TNPUSAC-100003-CAMCC";

    public static YiCloudServer cloud;

    /** Starts the cloud with its data and points the SDK at it (before PageBridge.start, for the plugin's load). */
    public static YiCloudServer startCloud() throws Exception {
        PageBridge.sign();
        cloud = YiCloudServer.start();
        YiCameraSdk.RELEASE_URL = YiCameraSdk.URL = cloud.url();
        return cloud;
    }

    /** Starts the cloud and sets the SDK up on it. */
    public static void load(Application application) throws Exception {
        startCloud();
        PreferenceUtil.initInstance(application);
        YiCameraSdk.setEnv(YiCameraSdk.Env.RELEASE);
        YiCameraSdk.init(application, APP_ID);
    }

    /** Signs in; the verify result as "verified code". */
    public static String login(String openId, String token) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        YiCameraSdk.setOnUserVerifyListener((verified, code) -> result.set(verified + " " + code));
        YiCameraSdk.setUserInfo(openId, token);
        return awaitMain(result, 10000);
    }

    /** Signs the user in and fetches the cameras, as refreshDevices does. */
    public static List<DeviceInfo> devices() throws Exception {
        // the login fetches the list in the background too: let it finish first
        List<DeviceInfo> known = DevicesManager.getDeviceList();
        login(OPEN_ID, TOKEN);
        awaitAbilities(known);
        return YiCameraSdk.getDeviceList().blockingGet();
    }

    /** The page's login to the YiVideoStream plugin as the user (with no cloud the SDK keeps the user, its check refused). */
    public static void login(PageBridge page) throws Exception {
        page.post("{\"type\":\"message\",\"callbackId\":\"login\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"login\","
                + "\"options\":{\"openID\":\"" + OPEN_ID + "\",\"token\":\"" + TOKEN + "\"}}", "login", 15000);
    }

    /** The page's login, then its refreshDevices: the user's cameras from the cloud, and then their models' abilities. */
    public static void signIn(PageBridge page) throws Exception {
        // the login fetches the list in the background too: let it end first, as two fetches at once race
        List<DeviceInfo> known = DevicesManager.getDeviceList();
        login(page);
        awaitAbilities(known);
        page.post("{\"type\":\"message\",\"callbackId\":\"refreshDevices\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"refreshDevices\","
                + "\"options\":{}}", "refreshDevices", 15000);
        awaitAbilities(List.of());
    }

    /** Until the cameras are listed anew (none of those known) with their models' abilities, which come a moment after the list in place of the app's own table. */
    private static void awaitAbilities(List<DeviceInfo> known) {
        PageBridge.await(() -> !DevicesManager.getDeviceList().isEmpty() && DevicesManager.getDeviceList().stream()
                .allMatch(device -> known.stream().noneMatch(old -> old == device)
                        && device.feature != null && device.feature != DeviceFeatureManager.getInstance().get(device.model)));
    }

    /** Runs the main looper, its clock following, until the value is set. */
    public static <T> T awaitMain(AtomicReference<T> value, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return value.get();
    }
}
