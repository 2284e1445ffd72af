/*
 * Robolectric tests that walk the camera pairing flow end to end. A page bridge signs in, opens
 * the flow with the bindDevice message, and the test steps through the Wi-Fi screen, the QR screen
 * and the bind-waiting screen. It decodes the QR code with ZXing and hands the text to a simulated
 * camera, which joins through the cloud started in setUp. The tests also cover the password
 * checks, the bind timeout with its reset and diagnosis links, the diagnosis pages and the SDK's
 * entry routes. Activities are not launched by the framework here, so each test takes the intent
 * an activity started and builds the next activity from it. The bind and setup listeners are
 * static, so setUp installs them and tearDown clears them around every test.
 */
package com.syvolin.bindcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.bindcamera.doorbell.DoorbellConfigWifiActivity;
import com.syvolin.bindcamera.doorbell.DoorbellResetCameraActivity;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.camera.sdk.SimulatedCamera;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.bindcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BindCameraTest {
    /**
     * Each bind callback is stored as "state uid", so an empty uid leaves a trailing space, for
     * example "0 ".
     */
    private final List<String> bindResults = new ArrayList<>();
    /**
     * Each setup callback is stored as "state uid message", separated by spaces.
     */
    private final List<String> setupResults = new ArrayList<>();
    /**
     * The cloud's base URL with one trailing slash removed, which is the form passed to the
     * simulated camera.
     */
    private String cloudUrl;
    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        // The cloud is started before the page so that sign-in and pairing requests have a server
        // to reach.
        cloudUrl = SignedIn.startCloud().url().replaceAll("/$", "");
        page = PageBridge.start();
        // the user allows the camera for the pairing QR step, and the page signs in
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SignedIn.login(page);
        // This listener is a static field, so it outlives the test unless tearDown clears it.
        OpenDeviceBindFragment.mOnBindResultListener = (state, did, uid) -> bindResults.add(state + " " + uid);
        YiCameraSdk.setSetupListener((state, uid, message) -> setupResults.add(state + " " + uid + " " + message));
    }

    @After
    public void tearDown() {
        // The static listeners are cleared so a later test's results do not collect in this
        // instance's lists.
        OpenDeviceBindFragment.mOnBindResultListener = null;
        YiCameraSdk.setSetupListener(null);
    }

    /** Runs the main looper, its clock following, until the condition holds. */
    private static void await(BooleanSupplier condition, long stepMillis) throws InterruptedException {
        // The deadline is 30 seconds of real time, whatever the looper's clock shows.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Advancing the looper clock by stepMillis lets delayed tasks fire, such as polling
            // timers. A larger step covers a long timeout in fewer rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            // The real sleep gives background threads, such as network calls, time to post their
            // results to the main looper.
            Thread.sleep(10);
        }
        // The final check makes a timeout fail the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(android.content.Context activity, Class<?> expected) {
        // Each call takes the next started intent off the shadow's queue, so calls must follow the
        // order in which activities were started.
        Intent intent = shadowOf((android.content.ContextWrapper) activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The camera's side: it reads the QR code on the screen. */
    private static String scan(ImageView qr) throws Exception {
        // This cast expects the QR screen to have set a BitmapDrawable on the view.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the array row by row with one ARGB int per pixel, which is the form
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // decode throws if no QR code is found, so an unreadable image fails the test here.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void pairingFlowOpensFromTheHostAndBackLeavesIt() throws Exception {
        // bindDevice shows the flow in place of the page, on the back stack
        page.post("{\"type\":\"message\",\"callbackId\":\"2\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"bindDevice\",\"options\":{}}", "2", 15000);
        // A null condition here only drives the looper for the given step, so the fragment
        // transaction that follows the reply can commit.
        page.await(null, 500);
        assertEquals(OpenDeviceBindFragment.class.getName(), page.screen());

        // Next on the bind fragment starts the Wi-Fi step as a separate activity, which next()
        // then takes off the queue.
        page.activity.findViewById(R.id.btn_next).performClick();
        next(page.activity, ConfigWifiActivity.class);
        page.activity.getOnBackPressedDispatcher().onBackPressed();
        // The looper runs again so the back handler's pop of the back stack can complete.
        page.await(null, 200);
        // the plugin's back listener popped the flow (it does so for BIND_FRAGMENT)
        assertEquals(0, page.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aCameraBoundFromBindDeviceShowsInRefreshDevices() throws Exception {
        page.post("{\"type\":\"message\",\"callbackId\":\"2\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"bindDevice\",\"options\":{}}", "2", 15000);
        page.await(null, 500);
        page.activity.findViewById(R.id.btn_next).performClick();
        // The Wi-Fi network must be faked before the Wi-Fi step is created, because that step
        // reads the SSID when it opens.
        onWifi("Office");
        ConfigWifiActivity wifiStep = launch(ConfigWifiActivity.class, next(page.activity, ConfigWifiActivity.class));
        typeAndConfirm(wifiStep, "pass1234");
        GenerateAndScanBarcodeActivity qrStep = launch(GenerateAndScanBarcodeActivity.class, next(wifiStep, GenerateAndScanBarcodeActivity.class));
        ImageView qr = qrStep.findViewById(R.id.ivGuide);
        // The QR image arrives asynchronously, so the test polls until the view holds a drawable.
        await(() -> qr.getDrawable() != null, 50);
        String scanned = scan(qr);
        // The code text must carry the network name under key s and the password under key p; the
        // decoded text is used as the message if the check fails.
        assertTrue(scanned, scanned.contains("\"s\":\"Office\"") && scanned.contains("\"p\":\"pass1234\""));
        qrStep.findViewById(R.id.btn_next).performClick();
        ConnectionForBarcodeActivity bind = launch(ConnectionForBarcodeActivity.class, next(qrStep, ConnectionForBarcodeActivity.class));
        // State 0 with an empty uid is the first callback the bind screen sends once it starts
        // waiting.
        await(() -> bindResults.contains("0 "), 50);
        // the user's new camera reads the code and joins through the cloud
        SimulatedCamera camera = SimulatedCamera.find("TNPUSAC-100004-CAMDD");
        // The camera is found by its device id and posts the scanned text to the cloud; 200 is the
        // HTTP status it gets back.
        assertEquals(200, camera.scanPairingCode(scanned, cloudUrl));
        // State 1 with the camera's uid means the bind screen has learned of the join; each round
        // here moves the clock 500 ms.
        await(() -> bindResults.contains("1 " + camera.uid), 500);
        // The last setup callback has state 1, the same uid and an empty message.
        assertEquals("1 " + camera.uid + " ", setupResults.get(setupResults.size() - 1));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.rlCameraNameModify).getVisibility());
        RecyclerView names = bind.findViewById(R.id.rvCameraNames);
        // The RecyclerView is never drawn here, so it is measured and laid out by hand to create
        // its child rows.
        names.measure(0, 0);
        names.layout(0, 0, 900, 900);
        // The second suggested name is chosen, and it is copied into the name field.
        names.getChildAt(1).performClick();
        assertEquals("Bedroom", ((TextView) bind.findViewById(R.id.etCameraName)).getText().toString());
        bind.findViewById(R.id.next).performClick();
        // Next saves the name and finishes the screen, which the test waits for.
        await(bind::isFinishing, 50);
        // the app reaches the camera on its new network: it syncs from the cloud
        await(() -> camera.setting("sync_count", 0) > 0, 50);

        // refreshDevices must return success and fill DevicesManager with the device, whose
        // nickname is the one chosen on the bind screen.
        String refreshed = page.post("{\"type\":\"message\",\"callbackId\":\"3\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"refreshDevices\",\"options\":{}}", "3", 15000).toString();
        assertTrue(refreshed, refreshed.contains("\"success\":true"));
        assertEquals("Bedroom", DevicesManager.findDeviceByUID(camera.uid).nickName);
    }

    private static void onWifi(String ssid) {
        // A connected Wi-Fi network is set as active, and the WifiManager reports the given SSID.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private static String typeAndConfirm(ConfigWifiActivity wifiStep, String password) {
        EditText field = wifiStep.findViewById(R.id.edtWifiPassword);
        field.setText(password);
        wifiStep.findViewById(R.id.btnConfigWifi).performClick();
        // The looper runs so any toast or dialog from the click is shown before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the text of the latest toast, which is the toast from an earlier call if this
        // click showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wifiStepShowsTheNetworkKeepsTheSavedPasswordAndChecksIt() throws Exception {
        onWifi("Home");
        // Saved passwords are stored under "WIFI_NAME_PWD_" followed by the SSID, so this entry
        // belongs to the Home network.
        PreferenceUtil.getInstance().putString("WIFI_NAME_PWD_Home", "secret1");
        // An empty show_did extra is passed to the Wi-Fi step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigWifiActivity.class).putExtra("show_did", "");
        ConfigWifiActivity wifiStep = launch(ConfigWifiActivity.class, intent);
        assertEquals("Home", ((TextView) wifiStep.findViewById(R.id.edtWifiName)).getText().toString());
        EditText field = wifiStep.findViewById(R.id.edtWifiPassword);
        assertEquals("secret1", field.getText().toString());
        // the eye wipes a saved password rather than show it
        ((CheckBox) wifiStep.findViewById(R.id.cbPasswordEye)).setChecked(true);
        assertEquals("", field.getText().toString());

        wifiStep.findViewById(R.id.tvTipsWifiRequirementsOfCamera).performClick();
        // The requirements link opens a WebViewActivity.
        next(wifiStep, WebViewActivity.class);
        // 64 characters and up: refused with a dialog
        typeAndConfirm(wifiStep, "a".repeat(64));
        // A 64-character password is refused with a dialog, and no next step is started.
        assertTrue(wifiStep.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment") != null);
        // Checking for null also empties the queue, so the following checks see only new starts.
        assertEquals(null, shadowOf(wifiStep).getNextStartedActivity());
        // not ASCII: refused with a message
        assertEquals(wifiStep.getString(R.string.pairing_failed_wifi3), typeAndConfirm(wifiStep, "pässwort"));
        assertEquals(null, shadowOf(wifiStep).getNextStartedActivity());
        // empty: only once confirmed
        typeAndConfirm(wifiStep, "");
        List<Fragment> dialogs = wifiStep.getSupportFragmentManager().getFragments();
        // The confirmation dialog for an empty password is the fragment added last.
        SimpleDialogFragment confirm = (SimpleDialogFragment) dialogs.get(dialogs.size() - 1);
        assertEquals(null, shadowOf(wifiStep).getNextStartedActivity());
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An accepted empty password still goes on to the QR step, carried as an empty
        // wifiPassword extra.
        assertEquals("", next(wifiStep, GenerateAndScanBarcodeActivity.class).getStringExtra("wifiPassword"));
        // 63 ASCII characters pass and are remembered for the network
        ConfigWifiActivity again = launch(ConfigWifiActivity.class, intent);
        typeAndConfirm(again, "b".repeat(63));
        // At 63 characters the password is accepted: the QR step gets the SSID and the password is
        // saved under the network's key.
        Intent qrStep = next(again, GenerateAndScanBarcodeActivity.class);
        assertEquals("Home", qrStep.getStringExtra("wifiName"));
        assertEquals("b".repeat(63), PreferenceUtil.getInstance().getString("WIFI_NAME_PWD_Home"));
    }

    @Test
    @Config(instrumentedPackages = "com.syvolin.bindcamera") // its clock (System.currentTimeMillis) follows the looper's
    public void bindTimesOutThenResetAndDiagnosisOpen() throws Exception {
        // A real bind code comes from the SDK service, but no camera uses it, so the bind never
        // completes.
        String code = YiCameraSdkService.instance().getBindCode("").blockingGet();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionForBarcodeActivity.class).putExtra("bindkey", code);
        ConnectionForBarcodeActivity bind = launch(ConnectionForBarcodeActivity.class, intent);
        // Each round moves the clock 250 ms, which is enough to reach the timeout within the
        // real-time limit.
        await(() -> bindResults.contains("2 "), 250);
        // polled every 3 s until 2 minutes are over, then failed once
        assertTrue(bindResults.toString(), bindResults.size() > 30 && bindResults.indexOf("2 ") == bindResults.size() - 1);
        Button next = bind.findViewById(R.id.next);
        // After the timeout the next button is relabelled with the system_reset string and leads
        // to the reset screen.
        assertEquals(bind.getString(R.string.system_reset), next.getText().toString());
        next.performClick();
        next(bind, ResetCameraActivity.class);
        bind.findViewById(R.id.problemDiagnosis).performClick();
        next(bind, BindDiagnosisActivity.class);
    }

    @Test
    public void diagnosisPagesLeadToResetOrBackToTheWifiStep() throws Exception {
        // An empty show_did is stored in preferences before the diagnosis screen opens.
        PreferenceUtil.getInstance().putString("show_did", "");
        BindDiagnosisActivity host = launch(BindDiagnosisActivity.class, new Intent());
        Class<?>[] pages = {DiagnosisWifiFirstFragment.class, DiagnosisWifiNewSecondFragment.class,
                DiagnosisWifiSecondFragment.class, DiagnosisWifiForthFragment.class};
        for (Class<?> page : pages) {
            // Each page change is a fragment transaction that must commit before the current page
            // can be checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, host.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
            host.findViewById(R.id.btn_next).performClick();
        }
        // Next on the last page starts the reset screen.
        next(host, ResetCameraActivity.class);

        BindDiagnosisActivity again = launch(BindDiagnosisActivity.class, new Intent());
        // Reconnect returns to the Wi-Fi step and finishes the diagnosis screen.
        again.findViewById(R.id.btn_reconnect).performClick();
        next(again, ConfigWifiActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void helpLinksOpenTheirScreens() throws Exception {
        ConnectionForBarcodeActivity bind = launch(ConnectionForBarcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConnectionForBarcodeActivity.class).putExtra("bindkey", "10000099"));
        bind.findViewById(R.id.tvListenWifiPasswdError).performClick();
        // The Wi-Fi password help opens ProposalSolutionActivity with diagnosisType "1".
        assertEquals("1", next(bind, ProposalSolutionActivity.class).getStringExtra("diagnosisType"));
        bind.findViewById(R.id.tvListenDeviceTypeError).performClick();
        Intent reset = next(bind, ResetCameraActivity.class);
        // The device-type help opens the reset screen with INTENT_FROM set to 1.
        assertEquals(1, reset.getIntExtra("INTENT_FROM", 0));
        // The camera permission is granted before the link that opens the QR scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bind.findViewById(R.id.tvCheckCameraAppMatch).performClick();
        next(bind, AppVersionQRCodeScanActivity.class);
        // Opening the scanner also finishes the bind screen.
        assertTrue(bind.isFinishing());

        ResetCameraActivity resetStep = launch(ResetCameraActivity.class, reset);
        resetStep.findViewById(R.id.btn_next).performClick();
        next(resetStep, ConfigWifiActivity.class);
        // The doorbell reset screen leads to the doorbell's own Wi-Fi step, not the shared one.
        DoorbellResetCameraActivity doorbellReset = launch(DoorbellResetCameraActivity.class, new Intent());
        doorbellReset.findViewById(R.id.btn_next).performClick();
        next(doorbellReset, DoorbellConfigWifiActivity.class);
    }

    @Test
    public void setupCallsReachTheFlowByTheirRoutes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the bind flow from the SDK starts at the reset screen.
        YiCameraSdk.openDeviceBindActivity(host);
        next(host, ResetCameraActivity.class);
        List<String> results = new ArrayList<>();
        // The setup call reports once, with true and an empty message, so the stored string is
        // "true".
        YiCameraSdk.startCameraSetupActivity("TNPUSAC-100001-CAMAA", (success, message) -> results.add(success + message));
        await(() -> !results.isEmpty(), 50);
        assertEquals(List.of("true"), results);
        // The Wi-Fi step is started from the application context, not from an activity, so the
        // intent is read from there.
        Intent wifiStep = next(RuntimeEnvironment.getApplication(), ConfigWifiActivity.class);
        assertEquals("TNPUSAC-100001-CAMAA", wifiStep.getStringExtra("show_did"));
    }
}
