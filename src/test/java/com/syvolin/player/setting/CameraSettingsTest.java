/*
 * Drives the camera settings screens in Robolectric against the cameras SimulatedCamera holds and
 * the signed-in cloud. Each test opens CameraSettingBaseActivity through the page bridge, the
 * player or the SDK route, then taps rows. It builds the screens those rows launch with start and
 * hands their results back with answer. Each change is checked where it lands: the camera's
 * setting values, the cloud's device record or the local database. Because those writes finish
 * after the tap returns, the checks mostly poll with await. setUp gives every test a fresh cloud,
 * page and sign-in.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.base.bean.DeviceUpdateInfo;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.SimulatedCamera;
import com.syvolin.cloud.event.DeviceSettingsBackEvent;
import com.syvolin.cloud.event.DeviceSettingsEvent;
import com.syvolin.player.CameraSettingFragment;
import com.syvolin.player.R;
import com.syvolin.player.StartCameraPlayerFragment;
import com.syvolin.yicamerasdkcore.AppDataBase;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.event.TalkModeEvent;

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
 * signed-in user's cameras as the cloud stand-in has them: a y31 (switch models' rows), an H21 (its own
 * rows and screens) and the h30 (pan/tilt rows; the rows the cloud keeps: time zone, firmware, name).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /**
     * Uids come from SignedIn, so they match the cameras the page fetches after signing in; the
     * h30 is SignedIn.CAMERA.
     */
    static final String Y31 = SignedIn.Y31;
    static final String H21 = SignedIn.H21;
    static final String H30 = SignedIn.CAMERA;

    /**
     * A new bridge for each test, set in setUp; openSettings posts through it and reads the screen
     * it opened.
     */
    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        // The cloud is started before the page so that the page's sign-in and camera fetch find
        // it.
        SignedIn.startCloud();
        page = PageBridge.start();
        // the page signs in and fetches the user's cameras
        SignedIn.signIn(page);
    }

    /** The page's openSettings, and the screen that its fragment starts, opened. */
    private CameraSettingBaseActivity openSettings(String uid) throws Exception {
        // Posts an openSettings call for the uid under callback id "settings"+uid and waits for
        // that callback, with 15000 as the limit.
        page.post("{\"type\":\"message\",\"callbackId\":\"settings" + uid + "\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"openSettings\","
                + "\"options\":{\"cameraDID\":\"" + uid + "\"}}", "settings" + uid, 15000);
        idle();
        // The page must report the settings screen as its current screen before the activity is
        // built.
        assertEquals(CameraSettingBaseActivity.class.getName(), page.screen());
        // The screen is built from the intent the page started, so it gets the same uid and
        // extras.
        CameraSettingBaseActivity settings = start(shadowOf(page.activity).peekNextStartedActivity(), CameraSettingBaseActivity.class);
        // The await uses the version row's click listener as the sign that the screen is ready;
        // tests tap rows only after it.
        await(() -> settings.findViewById(R.id.llVersion).hasOnClickListeners());
        return settings;
    }

    /**
     * Builds the activity from the intent and takes it through create, start and resume with
     * setup.
     */
    static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The row must be a LabelLayout whose indicator is a zjSwitch; any other row fails with a
     * ClassCastException.
     */
    static zjSwitch switchOf(Activity screen, int row) {
        return (zjSwitch) ((LabelLayout) screen.findViewById(row)).getIndicatorView();
    }

    /**
     * Reads the row's description text, which holds values such as the resolution or the night
     * vision state.
     */
    static String description(Activity screen, int row) {
        return ((TextView) ((LabelLayout) screen.findViewById(row)).getDescriptionView()).getText().toString();
    }

    private static String subtitle(CameraSettingBaseActivity settings, int row) {
        return ((LabelLayout) settings.findViewById(row)).getSubtitleView().getText().toString();
    }

    /**
     * Current value of a named setting on the camera, or -1 if it holds none, so an await on a
     * real value cannot pass on a missing one.
     */
    static int setting(String uid, String name) {
        return SimulatedCamera.find(uid).setting(name, -1);
    }

    /** The answer of an activity the screen started for a result, handed back to it. */
    static void answer(Activity screen, Activity started) {
        // Takes the screen's next activity started for a result and delivers the started
        // activity's result code and intent to it. It then idles so the screen's result handling
        // runs. Each call consumes one such entry.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    @Test
    public void openSettingsShowsTheCamerasStateAndItsRows() throws Exception {
        // close_light 1 means the light is off, so the switch is expected unchecked; in the value
        // table below, the on state holds 0.
        SimulatedCamera.find(Y31).settings.put("close_light", 1);
        CameraSettingBaseActivity settings = openSettings(Y31);
        assertEquals(false, switchOf(settings, R.id.llLight).isChecked());
        // A y31 shows the H18 night vision and viewport trace rows but hides the resolution row
        // that the H21 shows.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llNightVisionH18).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llViewportTrace).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.llResolution).getVisibility());
        // The version subtitle is update_currentVersion02 formatted with the camera's firmware
        // version.
        assertEquals(String.format(settings.getString(R.string.update_currentVersion02), SimulatedCamera.find(Y31).firmwareVersion),
                ((LabelLayout) settings.findViewById(R.id.llVersion)).getSubtitleView().getText().toString());
    }

    @Test
    public void eachSwitchRowSetsTheCamera() throws Exception {
        List<String> changes = new ArrayList<>();
        // Every settings change the SDK reports is recorded as JSON text; the light row must
        // produce one that contains ledLight.
        YiCameraSdk.setOnSettingsChangedListener(json -> changes.add(json.toString()));
        // the y31's rows, then the h30's motion tracking
        String[] cameras = {Y31, Y31, Y31, Y31, Y31, H30};
        int[] rows = {R.id.llLight, R.id.llReverse, R.id.llMicVolume, R.id.llViewportTrace, R.id.llNightVisionH18, R.id.llMotionTrack};
        String[] settingNames = {"close_light", "reverse_mode", "mic_mode", "v1_viewport_trace", "day_night_mode", "motionTrackState"};
        // what the camera holds once the row is on, and once off
        int[][] values = {{0, 1}, {1, 0}, {100, 101}, {2, 1}, {1, 2}, {1, 0}};
        CameraSettingBaseActivity settings = null;
        for (int i = 0; i < rows.length; i++) {
            // The screen is opened again only when the camera changes, so i = 0 opens the y31 and
            // i = 5 opens the h30.
            if (i == 0 || !cameras[i].equals(cameras[i - 1])) {
                settings = openSettings(cameras[i]);
            }
            View shown = settings.findViewById(rows[i]);
            // A row can become visible after the screen opens, so visibility is awaited before the
            // tap.
            await(() -> shown.getVisibility() == View.VISIBLE);
            zjSwitch row = switchOf(settings, rows[i]);
            // on is the state the click should lead to, the opposite of the current one; it picks
            // values[i][0] when turning on and values[i][1] when turning off.
            boolean on = !row.isChecked();
            settings.findViewById(rows[i]).performClick();
            int expected = values[i][on ? 0 : 1];
            String uid = cameras[i];
            String name = settingNames[i];
            // The camera's value and then the switch are polled, since the write reaches the
            // camera after the click returns.
            await(() -> setting(uid, name) == expected);
            await(() -> row.isChecked() == on);
        }
        assertTrue(changes.toString(), changes.toString().contains("ledLight"));
    }

    @Test
    public void theScreensOfTheH21SetResolutionNightVisionLensAndVolume() throws Exception {
        CameraSettingBaseActivity settings = openSettings(H21);
        // The H21 shows its own resolution, night vision, lens correction and volume rows.
        for (int row : new int[]{R.id.llResolution, R.id.llNightVisionH21, R.id.llLdcMode, R.id.llVolumeSetting}) {
            assertEquals(View.VISIBLE, settings.findViewById(row).getVisibility());
        }
        // Before any change, the resolution row reads as high resolution.
        assertEquals(settings.getString(R.string.resolution_high_title), description(settings, R.id.llResolution));

        settings.findViewById(R.id.llResolution).performClick();
        CameraResolutionActivity resolution = start(shadowOf(settings).peekNextStartedActivity(), CameraResolutionActivity.class);
        // Choosing super 1080 and handing the result back makes the camera hold v2_hd_resolution 3
        // and makes the row read super 1080.
        resolution.findViewById(R.id.rlResolutionSuper1080).performClick();
        answer(settings, resolution);
        await(() -> setting(H21, "v2_hd_resolution") == 3);
        await(() -> settings.getString(R.string.resolution_super1080_title).equals(description(settings, R.id.llResolution)));

        settings.findViewById(R.id.llNightVisionH21).performClick();
        CameraInfraredSettingActivity infrared = start(shadowOf(settings).peekNextStartedActivity(), CameraInfraredSettingActivity.class);
        infrared.findViewById(R.id.rlOpenInfrared).performClick();
        // Turning infrared on is awaited through its check mark, after which the camera holds
        // day_night_mode 3.
        await(() -> infrared.findViewById(R.id.ivOpenInfrared).isSelected());
        assertEquals(3, setting(H21, "day_night_mode"));
        // Back finishes the infrared screen with its result; once that result is answered, the row
        // reads system_on.
        infrared.onBackPressed();
        answer(settings, infrared);
        assertEquals(settings.getString(R.string.system_on), description(settings, R.id.llNightVisionH21));

        // The lens correction switch itself is tapped rather than its row, and this turns ldc_mode
        // to 1.
        switchOf(settings, R.id.llLdcMode).performClick();
        await(() -> setting(H21, "ldc_mode") == 1);

        settings.findViewById(R.id.llVolumeSetting).performClick();
        // getNextStartedActivity consumes the volume screen's intent, unlike the peek used for the
        // screens that are answered.
        CameraVolumeSettingActivity volume = start(shadowOf(settings).getNextStartedActivity(), CameraVolumeSettingActivity.class);
        android.widget.SeekBar bar = volume.findViewById(R.id.sbValue);
        // The bar first shows the camera's current volume, 80.
        await(() -> bar.getProgress() == 80);
        bar.setProgress(35);
        // Progress is set, then a touch down and up on the bar end the drag; the camera's volume
        // is only checked to have left 80.
        volume.findViewById(R.id.sbValue).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        volume.findViewById(R.id.sbValue).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> setting(H21, "v2_speaker_volume") != 80);
    }

    @Test
    public void theLensCorrectionScreenOfTheY31SetsItsPercentage() throws Exception {
        CameraSettingBaseActivity settings = openSettings(Y31);
        // The y31 has its own lens correction row, which opens a percentage screen instead of
        // acting as a switch.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llLdcModeH20).getVisibility());
        settings.findViewById(R.id.llLdcModeH20).performClick();
        CameraLdcPercentActivity ldc = start(shadowOf(settings).getNextStartedActivity(), CameraLdcPercentActivity.class);
        android.widget.SeekBar bar = ldc.findViewById(R.id.sbValue);
        // The bar starts at the camera's value of 90.
        await(() -> bar.getProgress() == 90);
        bar.setProgress(40);
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The camera value is compared with the bar's progress after the touch, not with 40, so
        // whatever the touch leaves on the bar is what must be sent.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> setting(Y31, "ldc_mode") != 90);
        assertEquals(bar.getProgress(), setting(Y31, "ldc_mode"));
    }

    @Test
    public void theH21AsksBeforeTurningTheImage() throws Exception {
        CameraSettingBaseActivity settings = openSettings(H21);
        zjSwitch reverse = switchOf(settings, R.id.llReverse);
        boolean was = reverse.isChecked();
        int before = setting(H21, "reverse_mode");
        // Cancel is pressed on the first confirm and OK on the second; each tap of the switch
        // shows a confirm dialog, found by the tag SimpleDialogFragment.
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
        // The subscription is made before the tap so that the TalkModeEvent posted on confirm is
        // caught.
        RxBus.getDefault().toObservable(TalkModeEvent.class).subscribe(events::add);
        settings.findViewById(R.id.llTalkMode).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(TalkModeDialogFragment.TAG)).getDialog();
        // List item 1 is the phone mode, stored as speak_mode 2, and exactly one event is posted
        // for the change.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> setting(Y31, "speak_mode") == 2);
        assertEquals(settings.getString(R.string.cameraSetting_basic_audioMode_phone), description(settings, R.id.llTalkMode));
        assertEquals(1, events.size());
    }

    private CruiseSettingActivity openCruise() throws Exception {
        // no presets on this camera (the player's tests leave some)
        SimulatedCamera.find(H30).presets.clear();
        CameraSettingBaseActivity settings = openSettings(H30);
        // The cruise row can appear after the screen opens, so it is awaited before the tap.
        await(() -> settings.findViewById(R.id.llCruiseSetting).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.llCruiseSetting).performClick();
        return start(shadowOf(settings).peekNextStartedActivity(), CruiseSettingActivity.class);
    }

    /** The cruise-time dialog that the time row opens, cruise on. */
    private static View cruiseTime(CruiseSettingActivity cruise) {
        // Cruise is turned on at the camera itself, without going through the switch.
        SimulatedCamera.find(H30).settings.put("curiseState", 1);
        CruiseSettingFragment fragment = (CruiseSettingFragment) cruise.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // the row opens its dialog once the camera's cruise state is in
        await(() -> {
            // Each try taps the row and idles; the await repeats until the fragment's child
            // manager holds a CruiseTimeDialogFragment.
            cruise.findViewById(R.id.cruise_time_ll).performClick();
            idle();
            return fragment.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CruiseTimeDialogFragment);
        });
        // The view of the first such dialog is returned so that tests can work its wheels and
        // buttons.
        return fragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CruiseTimeDialogFragment).findFirst().get().getView();
    }

    @Test
    public void cruiseSwitchModeAndTime() throws Exception {
        CruiseSettingActivity cruise = openCruise();
        CruiseSettingFragment fragment = (CruiseSettingFragment) cruise.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        zjSwitch cruiseSwitch = (zjSwitch) ((LabelLayout) cruise.findViewById(R.id.llCruiseSetting)).getIndicatorView();
        // on is the state after the first tap; if that tap turned cruise off, a second tap turns
        // it back on, so the mode and time steps run with cruise on.
        boolean on = !cruiseSwitch.isChecked();
        cruise.findViewById(R.id.llCruiseSetting).performClick();
        await(() -> setting(H30, "curiseState") == (on ? 1 : 0));
        if (!on) {
            cruise.findViewById(R.id.llCruiseSetting).performClick();
            await(() -> setting(H30, "curiseState") == 1);
        }
        // The mode row is tapped until its dialog can be found by CruiseModeDialogFragment.TAG.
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
        // Item 1 is full cruise, stored as cruiseMode 1 and shown as
        // cruise_setting_cruise_mode_full.
        mode.getListView().performItemClick(null, 1, 1);
        mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> setting(H30, "cruiseMode") == 1);
        assertEquals(cruise.getString(R.string.cruise_setting_cruise_mode_full), ((TextView) cruise.findViewById(R.id.cruise_mode_specific)).getText().toString());

        View root = cruiseTime(cruise);
        // The custom time option is chosen; on the start and end wheels, the item index is the
        // hour.
        root.findViewById(R.id.custom_time_cruise_rl).performClick();
        ((CustomWheelView) root.findViewById(R.id.startTime)).setCurrentItem(9);
        ((CustomWheelView) root.findViewById(R.id.endTime)).setCurrentItem(9);
        // A start and an end both at 9 are refused with the custom_time2 toast.
        root.findViewById(R.id.tv_ok).performClick();
        assertEquals(cruise.getString(R.string.camera_cruise_hint_custom_time2), ShadowToast.getTextOfLatestToast());
        ((CustomWheelView) root.findViewById(R.id.endTime)).setCurrentItem(18);
        // With the end at 18, the camera holds startTime 9 × 3600 = 32400 and endTime 18 × 3600 =
        // 64800 seconds, shown as 09:00-18:00.
        root.findViewById(R.id.tv_ok).performClick();
        await(() -> setting(H30, "endTime") == 18 * 3600);
        assertEquals(9 * 3600, setting(H30, "startTime"));
        assertEquals("09:00-18:00", ((TextView) cruise.findViewById(R.id.cruise_time_specific)).getText().toString());
    }

    @Test
    public void aCruiseEndingAtMidnightEndsAtTheDaysEnd() throws Exception {
        CruiseSettingActivity cruise = openCruise();
        View root = cruiseTime(cruise);
        root.findViewById(R.id.custom_time_cruise_rl).performClick();
        ((CustomWheelView) root.findViewById(R.id.startTime)).setCurrentItem(22);
        ((CustomWheelView) root.findViewById(R.id.endTime)).setCurrentItem(0);
        // An end wheel at 0 with a start of 22 is stored as endTime 24 × 3600 = 86400, not 0, and
        // shown as 22:00-24:00.
        root.findViewById(R.id.tv_ok).performClick();
        await(() -> setting(H30, "startTime") == 22 * 3600);
        assertEquals(24 * 3600, setting(H30, "endTime"));
        assertEquals("22:00-24:00", ((TextView) cruise.findViewById(R.id.cruise_time_specific)).getText().toString());
    }

    @Test
    public void motionTrackingStaysOffDuringATimeLapse() throws Exception {
        // When the screen opens, motion tracking is off and a time lapse has 600 left.
        SimulatedCamera.find(H30).settings.put("motionTrackState", 0);
        SimulatedCamera.find(H30).settings.put("v1_lapse_left_time", 600);
        CameraSettingBaseActivity settings = openSettings(H30);
        // Clearing the lapse time on the camera after opening checks that the refusal rests on
        // what the screen read when it opened.
        SimulatedCamera.find(H30).settings.put("v1_lapse_left_time", 0);
        // Tapping the row and tapping its switch each show a hint, closed with OK, and neither
        // turns tracking on.
        for (View tapped : new View[]{settings.findViewById(R.id.llMotionTrack), switchOf(settings, R.id.llMotionTrack)}) {
            tapped.performClick();
            idle();
            SimpleDialogFragment hint = (SimpleDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
            ((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(false, switchOf(settings, R.id.llMotionTrack).isChecked());
        }
        assertEquals(0, setting(H30, "motionTrackState"));
    }

    @Test
    public void renameRefusesAnEmptyNameAndTakesAPresetOne() throws Exception {
        CameraSettingBaseActivity settings = openSettings(Y31);
        settings.findViewById(R.id.llCameraName).performClick();
        CameraChangeNameActivity rename = start(shadowOf(settings).peekNextStartedActivity(), CameraChangeNameActivity.class);
        EditText name = rename.findViewById(R.id.edtNickName);
        // The name field starts with the nickname stored for the camera.
        assertEquals(DevicesManager.findDeviceByUID(Y31).nickName, name.getText().toString());
        rename.findViewById(R.id.cleanImage).performClick();
        rename.findViewById(R.id.btnSave).performClick();
        // Saving after the clear button has emptied the field is refused with
        // cameraSetting_name_hint_empty.
        assertEquals(rename.getString(R.string.cameraSetting_name_hint_empty), ShadowToast.getTextOfLatestToast());
        RecyclerView names = rename.findViewById(R.id.rvCameraNames);
        // The second entry in the name list fills in Bedroom.
        names.getChildAt(1).performClick();
        assertEquals("Bedroom", name.getText().toString());
        rename.findViewById(R.id.btnSave).performClick();
        // A valid save finishes the screen, and the cloud's device record then holds the new name.
        await(rename::isFinishing);
        assertEquals("Bedroom", SignedIn.cloud.device(Y31).get("name").getAsString());
    }

    @Test
    public void theSdksSettingRouteOpensTheSettingsOnceSignedIn() {
        // ARouter is set up first so that startDeviceSettingActivity can route to the settings
        // screen.
        ARouter.init(RuntimeEnvironment.getApplication());
        List<String> results = new ArrayList<>();
        // With an empty openId, the call answers false with the message empty openid or token.
        YiCameraSdk.openId = "";
        YiCameraSdk.startDeviceSettingActivity(Y31, (ok, message) -> results.add(ok + " " + message));
        assertEquals(List.of("false empty openid or token"), results);
        YiCameraSdk.openId = SignedIn.OPEN_ID;
        // Once openId is set, the route starts CameraSettingBaseActivity with the uid extra and
        // answers true with an empty message; it is read as results.get(1) because the refusal is
        // entry 0.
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
        // The subscription is made before back so that the DeviceSettingsBackEvent is collected.
        RxBus.getDefault().toObservable(DeviceSettingsBackEvent.class).subscribe(resumed::add);
        CameraSettingBaseActivity settings = openSettings(Y31);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Handing the settings result back to the page's activity is what triggers the back
        // handling checked below.
        answer(page.activity, settings);
        // the plugin's back listener popped the settings entry (it does so for CAMERA_SETTINGS_FRAGMENT)
        assertEquals(1, resumed.size());
        assertEquals(0, page.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void thePlayerOpensTheSettingsWhenTheCameraAsksAndGetsThemBackClosed() throws Exception {
        // cameraOn opens the h30's player first, under callback id 4.
        page.post("{\"type\":\"message\",\"callbackId\":\"4\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"cameraOn\","
                + "\"options\":{\"cameraDID\":\"" + H30 + "\"}}", "4", 15000);
        idle();
        // A DeviceSettingsEvent with true, false makes the player start the settings for a result.
        RxBus.getDefault().post(new DeviceSettingsEvent(true, false));
        idle();
        Intent opened = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraSettingBaseActivity.class.getName(), opened.getComponent().getClassName());
        CameraSettingBaseActivity settings = start(opened, CameraSettingBaseActivity.class);
        settings.onBackPressed();
        // The result code from back is handed back with no data; the player stays the current
        // screen, with one back-stack entry.
        shadowOf(page.activity).receiveResult(opened, shadowOf(settings).getResultCode(), null);
        idle();
        assertEquals(StartCameraPlayerFragment.class.getName(), page.screen());
        assertEquals(1, page.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void timeZoneGoesToTheCloudTheCameraAndTheStore() throws Exception {
        CameraSettingBaseActivity settings = openSettings(H30);
        // The time zone subtitle is awaited until the cloud's Berlin value has arrived.
        await(() -> "UTC+01:00,Berlin".equals(subtitle(settings, R.id.llTimeZone)));
        // The camera's sync count is read first, so that exactly one more sync can be expected
        // after the change; it reads 0 when unset.
        int syncs = SimulatedCamera.find(H30).setting("sync_count", 0);
        settings.findViewById(R.id.llTimeZone).performClick();
        CameraTimeZoneActivity zones = start(shadowOf(settings).peekNextStartedActivity(), CameraTimeZoneActivity.class);
        ListView list = zones.findViewById(R.id.lvTimeZone);
        // Item 6 of the list is Tokyo, UTC+09:00.
        list.performItemClick(null, 6, 6);
        answer(settings, zones);
        // After the success toast, the new zone is checked in four places: the cloud as
        // Asia/Tokyo, the row's subtitle, one more camera sync and the local device table.
        await(() -> settings.getString(R.string.timezone_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asia/Tokyo", SignedIn.cloud.device(H30).get("timezone").getAsString());
        assertEquals("UTC+09:00,Tokyo", subtitle(settings, R.id.llTimeZone));
        await(() -> SimulatedCamera.find(H30).setting("sync_count", 0) == syncs + 1);
        assertEquals("Asia/Tokyo", AppDataBase.getInstance().getAllDevices().blockingGet().stream()
                .filter(d -> d.UID.equals(H30)).findFirst().get().timeZone);
    }

    @Test
    public void aNewerFirmwareIsOfferedAndTheCameraRunsIt() throws Exception {
        CameraSettingBaseActivity settings = openSettings(H30);
        TextView mark = (TextView) ((LabelLayout) settings.findViewById(R.id.llVersion)).getDescriptionView();
        // The version row's description gets a background once a newer firmware is known, so it is
        // awaited before the tap.
        await(() -> mark.getBackground() != null);
        settings.findViewById(R.id.llVersion).performClick();
        CameraUpgradeActivity upgrade = start(shadowOf(settings).peekNextStartedActivity(), CameraUpgradeActivity.class);
        // The upgrade screen receives the update info as a parcelable extra carrying the newest
        // version.
        DeviceUpdateInfo info = upgrade.getIntent().getParcelableExtra("CAMERA_UPDATE_INFO_PARCELABLE");
        assertEquals("9.0.40.01_202305", info.mNewVersion);
        // Tapping upgrade makes the camera run the new firmware; the screen then says it is
        // already the latest and hides the button.
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        await(() -> "9.0.40.01_202305".equals(SimulatedCamera.find(H30).firmwareVersion));
        await(() -> upgrade.getString(R.string.update_version_hint_latestAlready).equals(((TextView) upgrade.findViewById(R.id.tvNewVersion)).getText().toString()));
        assertEquals(View.GONE, upgrade.findViewById(R.id.btnUpgrade).getVisibility());
    }
}
