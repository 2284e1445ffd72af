package com.syvolin.player.setting;

import static com.fenbedor.smartlink6production.PageBridge.await;
import static com.fenbedor.smartlink6production.PageBridge.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenbedor.smartlink6production.PageBridge;
import com.google.gson.JsonParser;
import com.syvolin.base.bean.DeviceUpdateInfo;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.CameraInfo;
import com.syvolin.camera.sdk.SimulatedCamera;
import com.syvolin.cloud.event.DeviceSettingsBackEvent;
import com.syvolin.player.CameraSettingFragment;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraHttp;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.event.TalkModeEvent;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.CustomWheelView;

/**
 * The settings opened as openSettings opens them (CameraSettingFragment in place of the page), on the
 * simulated cameras: a Y31 (switch models' rows) and an H21 (its own rows and screens).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    static final String Y31 = "TNPUSAC-100001-CAMAA";
    static final String H21 = "TNPUSAC-100002-CAMBB";

    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        YiCameraSdk.URL = YiCameraSdk.RELEASE_URL = "http://127.0.0.1:9/";
        page = PageBridge.start();
        // the page signs in; no cloud here: the SDK keeps the user, the check is refused
        SignedIn.login(page);
        PreferenceUtil.initInstance(RuntimeEnvironment.getApplication());
        // no cloud in this branch: its calls are refused on loopback and the screens go on without it
        YiCameraHttp.init("uuid-1", "yi-user-1001", "secret", "app", "com.fenbedor.smartlink6production", "sign", "http://127.0.0.1:9/");
        YiCameraSdkService.instance().reset();
        YiCameraSdkService.instance().setUserSecret("secret");
        DeviceFeatureManager.getInstance().load(JsonParser.parseString("{\"default\":{\"timeZoneSupport\":1,\"audioMode\":2,"
                + "\"ldcAdjustSupport\":1,\"motionTrackSupport\":1,\"motionCruiseSuppport\":1},\"models\":{},\"serverModels\":{}}").getAsJsonObject());
        device(Y31, "k7Qm2pX9", DeviceInfo.YUNYI_MODEL_Y31);
        device(H21, "Zr41vNw8", DeviceInfo.YUNYI_MODEL2);
        SimulatedCamera.find(Y31).settings.put("interface_version", 5);
        SimulatedCamera.find(H21).settings.put("v2_hd_resolution", 1);
    }

    private static void device(String uid, String password, String model) {
        DeviceInfo device = new DeviceInfo();
        device.UID = uid;
        device.nickName = "Camera " + uid.substring(8, 14);
        device.viewPassword = password;
        device.model = model;
        DevicesManager.putDevice(device);
        // the sessions outlive a test: what they learnt from the camera is forgotten
        CameraInfo known = AntsCameraManagerProxy.getAntsCamera(RuntimeEnvironment.getApplication(), device.toP2PDevice()).getCameraInfo();
        known.deviceInfo = null;
        known.firmwareVersion = null;
    }

    private CameraSettingBaseActivity openSettings(String uid) throws Exception {
        return openSettings(page, uid);
    }

    /** The page's openSettings, and the screen that its fragment starts, opened. */
    static CameraSettingBaseActivity openSettings(PageBridge page, String uid) throws Exception {
        page.post("{\"type\":\"message\",\"callbackId\":\"2\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"openSettings\","
                + "\"options\":{\"cameraDID\":\"" + uid + "\"}}", "2", 15000);
        idle();
        assertEquals(CameraSettingBaseActivity.class.getName(), page.screen());
        CameraSettingBaseActivity settings = start(shadowOf(page.activity).peekNextStartedActivity(), CameraSettingBaseActivity.class);
        await(() -> settings.findViewById(R.id.llVersion).hasOnClickListeners());
        return settings;
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static zjSwitch switchOf(Activity screen, int row) {
        return (zjSwitch) ((LabelLayout) screen.findViewById(row)).getIndicatorView();
    }

    static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    static int setting(String uid, String name) {
        return SimulatedCamera.find(uid).setting(name, -1);
    }

    /** The answer of an activity the screen started for a result, handed back to it. */
    static void answer(Activity screen, Activity started) {
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    @Test
    public void openSettingsShowsTheCamerasStateAndItsRows() throws Exception {
        SimulatedCamera.find(Y31).settings.put("close_light", 1);
        CameraSettingBaseActivity settings = openSettings(Y31);
        assertEquals(false, switchOf(settings, R.id.llLight).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llNightVisionH18).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llViewportTrace).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.llResolution).getVisibility());
        assertEquals(String.format(settings.getString(R.string.update_currentVersion02), SimulatedCamera.find(Y31).firmwareVersion),
                ((LabelLayout) settings.findViewById(R.id.llVersion)).getSubtitleView().getText().toString());
    }

    @Test
    public void eachSwitchRowSetsTheCamera() throws Exception {
        CameraSettingBaseActivity settings = openSettings(Y31);
        List<String> changes = new ArrayList<>();
        YiCameraSdk.setOnSettingsChangedListener(json -> changes.add(json.toString()));
        int[][] rows = {{R.id.llLight}, {R.id.llReverse}, {R.id.llMicVolume}, {R.id.llViewportTrace}, {R.id.llMotionTrack}, {R.id.llNightVisionH18}};
        String[] settingNames = {"close_light", "reverse_mode", "mic_mode", "v1_viewport_trace", "motionTrackState", "day_night_mode"};
        // what the camera holds once the row is on, and once off
        int[][] values = {{0, 1}, {1, 0}, {100, 101}, {2, 1}, {1, 0}, {1, 2}};
        for (int i = 0; i < rows.length; i++) {
            zjSwitch row = switchOf(settings, rows[i][0]);
            boolean on = !row.isChecked();
            settings.findViewById(rows[i][0]).performClick();
            int expected = values[i][on ? 0 : 1];
            String name = settingNames[i];
            await(() -> setting(Y31, name) == expected);
            await(() -> row.isChecked() == on);
        }
        assertTrue(changes.toString(), changes.toString().contains("ledLight"));
    }

    @Test
    public void theScreensOfTheH21SetResolutionNightVisionLensAndVolume() throws Exception {
        CameraSettingBaseActivity settings = openSettings(H21);
        assertEquals(settings.getString(R.string.resolution_high_title), description(settings, R.id.llResolution));

        settings.findViewById(R.id.llResolution).performClick();
        CameraResolutionActivity resolution = start(shadowOf(settings).peekNextStartedActivity(), CameraResolutionActivity.class);
        resolution.findViewById(R.id.rlResolutionSuper1080).performClick();
        answer(settings, resolution);
        await(() -> setting(H21, "v2_hd_resolution") == 3);
        await(() -> settings.getString(R.string.resolution_super1080_title).equals(description(settings, R.id.llResolution)));

        settings.findViewById(R.id.llNightVisionH21).performClick();
        CameraInfraredSettingActivity infrared = start(shadowOf(settings).peekNextStartedActivity(), CameraInfraredSettingActivity.class);
        infrared.findViewById(R.id.rlOpenInfrared).performClick();
        await(() -> infrared.findViewById(R.id.ivOpenInfrared).isSelected());
        assertEquals(3, setting(H21, "day_night_mode"));
        infrared.onBackPressed();
        answer(settings, infrared);
        assertEquals(settings.getString(R.string.system_on), description(settings, R.id.llNightVisionH21));

        switchOf(settings, R.id.llLdcMode).performClick();
        await(() -> setting(H21, "ldc_mode") == 1);

        settings.findViewById(R.id.llVolumeSetting).performClick();
        CameraVolumeSettingActivity volume = start(shadowOf(settings).getNextStartedActivity(), CameraVolumeSettingActivity.class);
        android.widget.SeekBar bar = volume.findViewById(R.id.sbValue);
        await(() -> bar.getProgress() == 80);
        bar.setProgress(35);
        volume.findViewById(R.id.sbValue).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        volume.findViewById(R.id.sbValue).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> setting(H21, "v2_speaker_volume") != 80);
    }

    @Test
    public void theH21AsksBeforeTurningTheImage() throws Exception {
        CameraSettingBaseActivity settings = openSettings(H21);
        zjSwitch reverse = switchOf(settings, R.id.llReverse);
        boolean was = reverse.isChecked();
        int before = setting(H21, "reverse_mode");
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            reverse.performClick();
            idle();
            SimpleDialogFragment ask = (SimpleDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
            ((AlertDialog) ask.getDialog()).getButton(button).performClick();
            idle();
        }
        // Cancel put the switch back and sent nothing; OK sent the turned image
        await(() -> setting(H21, "reverse_mode") == (was ? 0 : 1));
        assertTrue(before != setting(H21, "reverse_mode"));
        assertEquals(!was, reverse.isChecked());
    }

    @Test
    public void talkModeGoesToTheCameraAndIsPosted() throws Exception {
        CameraSettingBaseActivity settings = openSettings(Y31);
        List<Object> events = new ArrayList<>();
        RxBus.getDefault().toObservable(TalkModeEvent.class).subscribe(events::add);
        settings.findViewById(R.id.llTalkMode).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(TalkModeDialogFragment.TAG)).getDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> setting(Y31, "speak_mode") == 2);
        assertEquals(settings.getString(R.string.cameraSetting_basic_audioMode_phone), description(settings, R.id.llTalkMode));
        assertEquals(1, events.size());
    }

    private CruiseSettingActivity openCruise() throws Exception {
        CameraSettingBaseActivity settings = openSettings(Y31);
        settings.findViewById(R.id.llCruiseSetting).performClick();
        return start(shadowOf(settings).peekNextStartedActivity(), CruiseSettingActivity.class);
    }

    /** The cruise-time dialog that the time row opens, cruise on. */
    private static View cruiseTime(CruiseSettingActivity cruise) {
        SimulatedCamera.find(Y31).settings.put("curiseState", 1);
        CruiseSettingFragment fragment = (CruiseSettingFragment) cruise.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // the row opens its dialog once the camera's cruise state is in
        await(() -> {
            cruise.findViewById(R.id.cruise_time_ll).performClick();
            idle();
            return fragment.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CruiseTimeDialogFragment);
        });
        return fragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CruiseTimeDialogFragment).findFirst().get().getView();
    }

    @Test
    public void cruiseSwitchModeAndTime() throws Exception {
        CruiseSettingActivity cruise = openCruise();
        CruiseSettingFragment fragment = (CruiseSettingFragment) cruise.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        zjSwitch cruiseSwitch = (zjSwitch) ((LabelLayout) cruise.findViewById(R.id.llCruiseSetting)).getIndicatorView();
        boolean on = !cruiseSwitch.isChecked();
        cruise.findViewById(R.id.llCruiseSetting).performClick();
        await(() -> setting(Y31, "curiseState") == (on ? 1 : 0));
        if (!on) {
            cruise.findViewById(R.id.llCruiseSetting).performClick();
            await(() -> setting(Y31, "curiseState") == 1);
        }
        await(() -> {
            cruise.findViewById(R.id.cruise_mode_ll).performClick();
            idle();
            return fragment.getChildFragmentManager().findFragmentByTag(CruiseModeDialogFragment.TAG) != null;
        });
        AlertDialog mode = (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(CruiseModeDialogFragment.TAG)).getDialog();
        mode.getListView().performItemClick(null, 0, 0);
        mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // no presets on this camera: preset cruise is refused
        assertEquals(cruise.getString(R.string.camera_cruise_hint_preset_less), ShadowToast.getTextOfLatestToast());
        cruise.findViewById(R.id.cruise_mode_ll).performClick();
        idle();
        mode = (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(CruiseModeDialogFragment.TAG)).getDialog();
        mode.getListView().performItemClick(null, 1, 1);
        mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> setting(Y31, "cruiseMode") == 1);
        assertEquals(cruise.getString(R.string.cruise_setting_cruise_mode_full), ((TextView) cruise.findViewById(R.id.cruise_mode_specific)).getText().toString());

        View root = cruiseTime(cruise);
        root.findViewById(R.id.custom_time_cruise_rl).performClick();
        ((CustomWheelView) root.findViewById(R.id.startTime)).setCurrentItem(9);
        ((CustomWheelView) root.findViewById(R.id.endTime)).setCurrentItem(9);
        root.findViewById(R.id.tv_ok).performClick();
        assertEquals(cruise.getString(R.string.camera_cruise_hint_custom_time2), ShadowToast.getTextOfLatestToast());
        ((CustomWheelView) root.findViewById(R.id.endTime)).setCurrentItem(18);
        root.findViewById(R.id.tv_ok).performClick();
        await(() -> setting(Y31, "endTime") == 18 * 3600);
        assertEquals(9 * 3600, setting(Y31, "startTime"));
        assertEquals("09:00-18:00", ((TextView) cruise.findViewById(R.id.cruise_time_specific)).getText().toString());
    }

    @Test
    public void aCruiseEndingAtMidnightEndsAtTheDaysEnd() throws Exception {
        CruiseSettingActivity cruise = openCruise();
        View root = cruiseTime(cruise);
        root.findViewById(R.id.custom_time_cruise_rl).performClick();
        ((CustomWheelView) root.findViewById(R.id.startTime)).setCurrentItem(22);
        ((CustomWheelView) root.findViewById(R.id.endTime)).setCurrentItem(0);
        root.findViewById(R.id.tv_ok).performClick();
        await(() -> setting(Y31, "startTime") == 22 * 3600);
        assertEquals(24 * 3600, setting(Y31, "endTime"));
        assertEquals("22:00-24:00", ((TextView) cruise.findViewById(R.id.cruise_time_specific)).getText().toString());
    }

    @Test
    public void motionTrackingStaysOffDuringATimeLapse() throws Exception {
        SimulatedCamera.find(Y31).settings.put("motionTrackState", 0);
        SimulatedCamera.find(Y31).settings.put("v1_lapse_left_time", 600);
        CameraSettingBaseActivity settings = openSettings(Y31);
        SimulatedCamera.find(Y31).settings.put("v1_lapse_left_time", 0);
        for (View tapped : new View[]{settings.findViewById(R.id.llMotionTrack), switchOf(settings, R.id.llMotionTrack)}) {
            tapped.performClick();
            idle();
            SimpleDialogFragment hint = (SimpleDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
            ((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(false, switchOf(settings, R.id.llMotionTrack).isChecked());
        }
        assertEquals(0, setting(Y31, "motionTrackState"));
    }

    @Test
    public void renameRefusesAnEmptyNameAndTakesAPresetOne() throws Exception {
        CameraSettingBaseActivity settings = openSettings(Y31);
        settings.findViewById(R.id.llCameraName).performClick();
        CameraChangeNameActivity rename = start(shadowOf(settings).peekNextStartedActivity(), CameraChangeNameActivity.class);
        EditText name = rename.findViewById(R.id.edtNickName);
        assertEquals(DevicesManager.findDeviceByUID(Y31).nickName, name.getText().toString());
        rename.findViewById(R.id.cleanImage).performClick();
        rename.findViewById(R.id.btnSave).performClick();
        assertEquals(rename.getString(R.string.cameraSetting_name_hint_empty), ShadowToast.getTextOfLatestToast());
        RecyclerView names = rename.findViewById(R.id.rvCameraNames);
        names.getChildAt(1).performClick();
        assertEquals("Bedroom", name.getText().toString());
        rename.findViewById(R.id.btnSave).performClick();
        // the cloud is not reachable here: the name stays to try again
        await(() -> rename.getString(R.string.cameraSetting_name_hint_changeFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, rename.isFinishing());
    }

    @Test
    public void upgradeRunsTheNewFirmwareOnTheCamera() {
        DeviceUpdateInfo info = new DeviceUpdateInfo();
        info.nCurrentVersion = SimulatedCamera.find(H21).firmwareVersion;
        info.mNeedUpdate = true;
        info.mNewVersion = "11.2.4.01_202405";
        info.mNewMessage = "Fixes";
        Intent intent = new Intent().putExtra("uid", H21).putExtra("CAMERA_UPDATE_INFO_PARCELABLE", info);
        CameraUpgradeActivity upgrade = start(intent, CameraUpgradeActivity.class);
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        await(() -> "11.2.4.01_202405".equals(SimulatedCamera.find(H21).firmwareVersion));
        await(() -> upgrade.getString(R.string.update_version_hint_latestAlready).equals(((TextView) upgrade.findViewById(R.id.tvNewVersion)).getText().toString()));
        assertEquals(View.GONE, upgrade.findViewById(R.id.btnUpgrade).getVisibility());
    }

    @Test
    public void theSdksSettingRouteOpensTheSettingsOnceSignedIn() {
        ARouter.init(RuntimeEnvironment.getApplication());
        List<String> results = new ArrayList<>();
        YiCameraSdk.openId = "";
        YiCameraSdk.startDeviceSettingActivity(Y31, (ok, message) -> results.add(ok + " " + message));
        assertEquals(List.of("false empty openid or token"), results);
        YiCameraSdk.openId = "yi-user-1001";
        YiCameraSdk.userSecret = "secret";
        YiCameraSdk.startDeviceSettingActivity(Y31, (ok, message) -> results.add(ok + " " + message));
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraSettingBaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Y31, started.getStringExtra("uid"));
        assertEquals("true ", results.get(1));
    }

    @Test
    public void backLeavesTheSettingsForTheirOpener() throws Exception {
        List<Object> resumed = new ArrayList<>();
        RxBus.getDefault().toObservable(DeviceSettingsBackEvent.class).subscribe(resumed::add);
        CameraSettingBaseActivity settings = openSettings(Y31);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        answer(page.activity, settings);
        // the plugin's back listener popped the settings entry (it does so for CAMERA_SETTINGS_FRAGMENT)
        assertEquals(1, resumed.size());
        assertEquals(0, page.activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
