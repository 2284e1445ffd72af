/*
 * Robolectric tests of the camera side of the SDK. They cover the feature table, which lays each
 * model's entry over a default, and the opening and closing of simulated cameras through
 * AntsCameraManagerProxy under a session limit. They also cover the P2P mode remembered for each
 * Wi-Fi network, and DeviceInfo's online check, sub-device lists and signal readings. Tests that
 * use devices call SignedIn.load and then SignedIn.devices before looking devices up by uid.
 * Connection state and online answers arrive asynchronously, so checks poll through waitFor or
 * wait through SignedIn.awaitMain.
 */
package com.syvolin.yicamerasdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonParser;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.SimulatedCamera;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CameraDevicesTest {

    @Test
    public void featureTableModelsReadOverTheDefaultAndSkipUnknownKeys() {
        DeviceFeatureManager features = DeviceFeatureManager.getInstance();
        // h30 keeps timeZoneSupport 1 from the default, takes its own presetSupport of 1 and
        // overrides platform 2 with 5. futureKey, a nested array, is skipped without failing the
        // load.
        features.load(JsonParser.parseString("{\"default\":{\"timeZoneSupport\":1,\"platform\":2},"
                + "\"models\":{\"h30\":{\"presetSupport\":1,\"futureKey\":[1,{\"a\":2}],\"platform\":5}},"
                + "\"serverModels\":{}}").getAsJsonObject());
        DeviceFeatureInfo h30 = features.get("h30");
        assertEquals(1, h30.timeZoneSupport);
        assertEquals(1, h30.presetSupport);
        assertEquals(5, h30.platform);
        // A model with no entry gets the default alone, so presetSupport is 0 and platform is 2.
        DeviceFeatureInfo other = features.get("y99");
        assertEquals(0, other.presetSupport);
        assertEquals(2, other.platform);
    }

    @Test
    public void allCamerasOpenAndCloseAndTheEarliestGivesWayWhenTheSessionsRunOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.load(app);
        SignedIn.devices();
        AntsCamera camera = AntsCameraManagerProxy.getAntsCamera(app, DevicesManager.findDeviceByUID(SignedIn.CAMERA).toP2PDevice());
        AntsCamera doorbell = AntsCameraManagerProxy.getAntsCamera(app, DevicesManager.findDeviceByUID(SignedIn.DOORBELL).toP2PDevice());
        // The TNP client is set up before any camera is opened.
        AntsCameraManagerProxy.initTnpClient(true);
        AntsCameraManagerProxy.openAllCamera();
        // Connections come up on other threads, so the state is polled instead of read once.
        waitFor(() -> camera.isConnected() && doorbell.isConnected());
        // Every camera except the doorbell closes here; closeAllCamera then shuts the doorbell as
        // well.
        AntsCameraManagerProxy.closeAllCameraExcludeUid(SignedIn.DOORBELL);
        waitFor(() -> !camera.isConnected());
        assertTrue(doorbell.isConnected());
        AntsCameraManagerProxy.closeAllCamera();
        waitFor(() -> !doorbell.isConnected());

        AntsCameraManagerProxy.openAllCamera();
        waitFor(() -> camera.isConnected() && doorbell.isConnected());
        // With a limit of 2 and both cameras connected, the call frees a session by closing the
        // earliest connected camera other than the doorbell uid it was given, which here is the
        // plain camera.
        AntsCameraManagerProxy.setMaxSessions(2);
        AntsCameraManagerProxy.closeEarliestConnectTnpCamera(SignedIn.DOORBELL);
        waitFor(() -> !camera.isConnected());
        assertTrue(doorbell.isConnected());
        // The limit goes back to the standard value so later calls in the same process see it.
        AntsCameraManagerProxy.setMaxSessions(DevicesManager.MAX_SESSIONS);

        // After removal the camera can no longer be found by uid, and the list drops from four
        // devices to three.
        DevicesManager.removeDevice(DevicesManager.findDeviceByUID(SignedIn.CAMERA));
        assertNull(DevicesManager.findDeviceByUID(SignedIn.CAMERA));
        assertEquals(3, DevicesManager.getDeviceList().size());
    }

    @Test
    public void aCameraKeepsTheP2pWayLearntOnEachNetworkWhenTheNetworkChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.load(app);
        SignedIn.devices();
        AntsCamera camera = AntsCameraManagerProxy.getAntsCamera(app, DevicesManager.findDeviceByUID(SignedIn.CAMERA).toP2PDevice());
        // joinWifi switches the shadowed active network to Wi-Fi with the given BSSID, and
        // onConnectivityChanged makes the proxy react to the switch.
        joinWifi(app, "a4:00:00:00:00:01");
        AntsCameraManagerProxy.onConnectivityChanged(app);
        // RELAY with a relay ratio of 30 is learnt while the phone is on the network ending in 01.
        AntsCameraManagerProxy.updateP2pInfo(app, SignedIn.CAMERA, "RELAY", 30);
        joinWifi(app, "a4:00:00:00:00:02");
        AntsCameraManagerProxy.onConnectivityChanged(app);
        // On a network with nothing learnt, the camera falls back to P2P. Back on 01, the stored
        // RELAY and 30 return and netType reads TYPE_WIFI.
        assertEquals("P2P", camera.getDevice().p2pMode);
        joinWifi(app, "a4:00:00:00:00:01");
        AntsCameraManagerProxy.onConnectivityChanged(app);
        assertEquals("RELAY", camera.getDevice().p2pMode);
        assertEquals(30, camera.getDevice().relayRatio);
        assertEquals(ConnectivityManager.TYPE_WIFI, camera.getDevice().netType);
    }

    @Test
    public void deviceAsksItsOnlineStatusOverP2pAndListsItsSubDevicesAndSignal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.load(app);
        List<DeviceInfo> devices = SignedIn.devices();
        DeviceInfo camera = DevicesManager.findDeviceByUID(SignedIn.CAMERA);
        // The local flag is cleared first, so only the simulated camera's answer can set it again.
        // An online answer also leaves lastOnlineTime at -1.
        camera.online = false;
        assertEquals("true", online(app, camera));
        assertTrue(camera.online);
        assertEquals(-1, camera.lastOnlineTime);
        // With the simulated doorbell offline the answer is "false", yet the stored flag stays
        // true. The simulator is set back online afterwards.
        SimulatedCamera.find(SignedIn.DOORBELL).online = false;
        DeviceInfo doorbell = DevicesManager.findDeviceByUID(SignedIn.DOORBELL);
        doorbell.online = true;
        assertEquals("false", online(app, doorbell));
        assertTrue(doorbell.online);
        SimulatedCamera.find(SignedIn.DOORBELL).online = true;

        // Uids are comma separated. The uid that matches no device is dropped, so the list holds
        // only the doorbell, as the same object that findDeviceByUID returns.
        camera.subDeviceUids = SignedIn.DOORBELL + ",TNPUSAC-999999-NONEE";
        assertSame(doorbell, camera.getSubDeviceList().get(0));
        assertEquals(1, camera.getSubDeviceList().size());
        // With the parent camera offline, the second list reports its entry as offline even though
        // the doorbell's own flag was left true.
        camera.online = false;
        assertFalse(camera.getSubDeviceList2().get(0).online);

        // With no signalQuality, an rssi of -50 gives a strength of "46" and level 2. A
        // signalQuality of "80" then gives level 4.
        camera.signalQuality = "";
        camera.rssi = -50;
        assertEquals("46", camera.getWifiSignalStrength());
        assertEquals(2, camera.getSignalLevel());
        camera.signalQuality = "80";
        assertEquals(4, camera.getSignalLevel());
        assertEquals(com.syvolin.yicamerasdkcore.R.drawable.choose_camera_type_g1, camera.getResByKey(DeviceInfo.KEY_RES_THUMBNAIL));
        assertEquals(0, camera.getSubDeviceRes());
        assertEquals(4, devices.size());
    }

    /**
     * Turns the boolean that the check delivers into text and waits up to 5000 ms for it.
     */
    private static String online(Context context, DeviceInfo device) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        device.checkOnlineStatus(context, online -> result.set(String.valueOf(online)));
        return SignedIn.awaitMain(result, 5000);
    }

    /**
     * Marks the active network as connected Wi-Fi and sets the BSSID that the Wi-Fi manager's
     * connection info reports.
     */
    private static void joinWifi(Context context, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setBSSID(bssid);
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about 5 seconds in all, and stops early once the
     * condition holds. The final assertion makes a timeout fail instead of passing silently.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
