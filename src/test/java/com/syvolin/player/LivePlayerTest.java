/*
 * Exercises the live camera player under Robolectric, through the page bridge and through
 * PlayerActivity, against a simulated pan/tilt camera. setUp starts the simulated cloud, starts
 * and signs in the page, and resets the camera's presets and position. cameraOn posts the plugin
 * message, records the reply in answers and returns the fragment that took the web view's place.
 * livePlayer also waits until the camera's device info and a first frame have arrived. Tests then
 * drive the tabs, joystick, preset grid, snapshot, activity routes and SD card seeking, checking
 * the simulated camera, preferences and files through PageBridge's await and idle.
 */
package com.syvolin.player;

import static com.fenbedor.smartlink6production.PageBridge.await;
import static com.fenbedor.smartlink6production.PageBridge.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.SimulatedCamera;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.YiCallback;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.xiaomi.fastvideo.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The live player as cameraOn opens it (StartCameraPlayerFragment in place of the page) for the
 * signed-in user's pan/tilt camera (an h30, as the cloud has it) on the simulated camera, and as
 * PlayerActivity shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    static final String UID = "TNPUSAC-100001-CAMAA";

    private PageBridge page;
    private SimulatedCamera camera;
    /**
     * One entry per matching reply, "true:" or "false:" plus the message; the route test's
     * callback also adds "ok:reason" here.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SignedIn.startCloud();
        page = PageBridge.start();
        // the page signs in and fetches the user's cameras from the cloud
        SignedIn.signIn(page);
        camera = SimulatedCamera.find(UID);
        // Each test starts with the camera centred, still and without presets.
        camera.presets.clear();
        camera.pan = camera.tilt = camera.panDirection = 0;
    }

    /** The page's cameraOn: the player in place of the web view; the plugin's answer is kept. */
    private StartCameraPlayerFragment cameraOn(String uid) {
        // Includes the number of answers so far and the uid, so repeated calls in one test each
        // wait for their own reply: "on0" plus the uid first, then "on1" plus the uid.
        String id = "on" + answers.size() + uid;
        try {
            for (String reply : page.post("{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"cameraOn\","
                    + "\"options\":{\"cameraDID\":\"" + uid + "\"}}", id, 3000)) {
                // post can return replies for other callbacks; only those carrying this id are
                // recorded.
                if (reply.contains("\"callbackId\":\"" + id + "\"")) {
                    // Failure keeps the text of the last "message" field, e.g. "false:cannot find
                    // device info".
                    answers.add(reply.contains("\"success\":true") ? "true:" : "false:" + reply.replaceAll("(?s).*\"message\":\"([^\"]*)\".*", "$1"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        idle();
        // cameraOn puts the player into the container that held the web view, so it is looked up
        // by the web view's id.
        return (StartCameraPlayerFragment) page.activity.getSupportFragmentManager().findFragmentById(page.activity.getBridge().getWebView().getId());
    }

    /** The player on screen, its video running and the camera's state (presets) read. */
    private StartCameraPlayerFragment livePlayer() {
        return livePlayer(UID);
    }

    private StartCameraPlayerFragment livePlayer(String uid) {
        StartCameraPlayerFragment player = cameraOn(uid);
        // Tests that read presets or frames rely on this wait for both device info and a last AV
        // frame.
        await(() -> antsCamera(uid).getCameraInfo().deviceInfo != null && antsCamera(uid).getLastAvFrame() != null);
        return player;
    }

    private AntsCamera antsCamera() {
        return antsCamera(UID);
    }

    private AntsCamera antsCamera(String uid) {
        return AntsCameraManagerProxy.getAntsCamera(page.activity, DevicesManager.findDeviceByUID(uid).toP2PDevice());
    }

    /** The picture that the player shows. */
    private static int[] shown(StartCameraPlayerFragment player) {
        // Copies every pixel of the PhotoView's bitmap, so two calls can be compared with
        // Arrays.equals to tell whether the picture changed.
        Bitmap picture = ((BitmapDrawable) ((PhotoView) player.getView().findViewById(R.id.photoView)).getDrawable()).getBitmap();
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return pixels;
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Returns the first child fragment of the given type, or null when there is none.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private DirectionCtrlFragment directionTab(StartCameraPlayerFragment player) {
        // Idling after the click lets the tab's child fragment be added before it is looked up.
        player.getView().findViewById(R.id.rbDirectionTab).performClick();
        idle();
        return child(player, DirectionCtrlFragment.class);
    }

    private PresetManageFragment presetTab(StartCameraPlayerFragment player) {
        player.getView().findViewById(R.id.rbPresetTab).performClick();
        idle();
        return child(player, PresetManageFragment.class);
    }

    @Test
    public void cameraOnShowsTheLivePictureAndKeepsTheSnapshot() throws Exception {
        StartCameraPlayerFragment player = livePlayer();
        // Exactly one reply, and a success.
        assertEquals("[true:]", answers.toString());
        assertEquals(StartCameraPlayerFragment.class.getName(), page.screen());
        PhotoView video = player.getView().findViewById(R.id.photoView);
        assertNotNull(video.getDrawable());
        // the snapshot getPreview reads
        Bitmap[] preview = new Bitmap[1];
        // The snapshot arrives through the callback. onFail does nothing, so a failure leaves
        // preview empty and the await below never succeeds.
        YiCameraSdk.lastFrameImageWithUid(page.activity, UID, new YiCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                preview[0] = bitmap;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        await(() -> preview[0] != null);
        // The snapshot is expected to be 64 pixels wide.
        assertEquals(64, preview[0].getWidth());
        // a picture, not one flat colour: sky above, lawn below
        assertTrue(preview[0].getPixel(0, 0) != preview[0].getPixel(0, 35));
    }

    @Test
    public void cameraOnAnswersSignedOutAndUnknownCameras() {
        // The unknown UID fails with the device-info message. Then, with openId cleared, the known
        // camera fails with the empty openid message as the second answer.
        cameraOn("TNPUSAC-999999-NONE");
        await(() -> answers.size() == 1);
        assertEquals("false:cannot find device info", answers.get(0));
        YiCameraSdk.openId = null;
        cameraOn(UID);
        assertEquals("false:empty openid or token", answers.get(1));
    }

    @Test
    public void tabsAndFullScreen() {
        StartCameraPlayerFragment player = livePlayer();
        assertNotNull(directionTab(player));
        assertNotNull(presetTab(player));
        View direction = player.getView().findViewById(R.id.directionContainer);
        Configuration land = new Configuration(page.activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling onConfigurationChanged directly switches the layout without recreating the
        // activity. Landscape hides the small container and the direction panel, and portrait
        // brings the direction panel back.
        page.activity.onConfigurationChanged(land);
        assertEquals(View.GONE, player.getView().findViewById(R.id.smallContainer).getVisibility());
        assertEquals(View.GONE, direction.getVisibility());
        // A copy of the landscape configuration with only the orientation changed.
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        page.activity.onConfigurationChanged(port);
        assertEquals(View.VISIBLE, direction.getVisibility());
    }

    @Test
    public void fullScreenLeavesUnsupportedPanelsHidden() {
        // On the user's Y31 camera, a round trip through landscape must leave the direction and
        // preset panels hidden.
        StartCameraPlayerFragment player = livePlayer(SignedIn.Y31);
        Configuration config = new Configuration(page.activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        page.activity.onConfigurationChanged(config);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        page.activity.onConfigurationChanged(config);
        assertEquals(View.GONE, player.getView().findViewById(R.id.directionContainer).getVisibility());
        assertEquals(View.GONE, player.getView().findViewById(R.id.presetContainer).getVisibility());
    }

    @Test
    public void joystickTurnsTheCameraWhileHeld() {
        StartCameraPlayerFragment player = livePlayer();
        int[] before = shown(player);
        DirectionCtrlView joystick = directionTab(player).getView().findViewById(R.id.mDirctionCtrlView);
        int size = joystick.getWidth();
        assertTrue(size > 0);
        // A press 2 px from the left edge at mid height starts pan: one step to -10, with pan
        // direction 1.
        touch(joystick, MotionEvent.ACTION_DOWN, 2, size / 2f);
        await(() -> camera.pan == -10 && camera.panDirection == 1);
        // the picture moves with the camera
        await(() -> !Arrays.equals(before, shown(player)));
        // Holding 2000 ms longer moves pan on by another -20, to -30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        await(() -> camera.pan == -30);
        // dragged into another direction: one loop goes on, that way
        touch(joystick, MotionEvent.ACTION_MOVE, size / 2f, 2);
        // Tilt rises to 10 at once and reaches 20 a second later, while pan stays put.
        await(() -> camera.tilt == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> camera.tilt == 20);
        // After release, pan direction returns to 0, and three more seconds change neither tilt
        // nor pan, so no loop is left running.
        touch(joystick, MotionEvent.ACTION_UP, size / 2f, 2);
        await(() -> camera.panDirection == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(20, camera.tilt);
        assertEquals(-30, camera.pan);
    }

    @Test
    public void addPresetSavesItsPictureAndPanoramaStarts() {
        StartCameraPlayerFragment player = livePlayer();
        View direction = directionTab(player).getView();
        // Adding a preset creates preset 1 on the camera. It then stores its picture path under
        // the UID plus PRESET_IMAGE_URL1, pointing at a file that exists, and shows the success
        // toast.
        direction.findViewById(R.id.addPresetImage).performClick();
        await(() -> camera.presets.containsKey(1));
        await(() -> !PreferenceUtil.getInstance().getString(UID + "PRESET_IMAGE_URL1").isEmpty());
        assertTrue(new File(PreferenceUtil.getInstance().getString(UID + "PRESET_IMAGE_URL1")).exists());
        assertEquals(page.activity.getString(R.string.camera_cruise_hint_preset_success), ShadowToast.getTextOfLatestToast());
        direction.findViewById(R.id.startPanoramaCapture).performClick();
        // The panorama button raises the camera's panorama_captures setting from its default 0 to
        // 1.
        await(() -> camera.setting("panorama_captures", 0) == 1);
    }

    @Test
    public void addPresetIsRefusedWhilePanningAndPastTheLimit() {
        View direction = directionTab(livePlayer()).getView();
        // With the camera reporting pan direction 1, adding is refused with failure2. The 200 ms
        // idle gives the player time to pick up the change.
        camera.panDirection = 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        direction.findViewById(R.id.addPresetImage).performClick();
        assertEquals(page.activity.getString(R.string.camera_cruise_hint_preset_failure2), ShadowToast.getTextOfLatestToast());
        camera.panDirection = 0;
        // Eight presets are put on the camera; getDeviceInfo(null) refreshes the cached device
        // info until it lists all eight.
        for (int i = 1; i <= 8; i++) {
            camera.presets.put(i, new int[]{i, 0});
        }
        antsCamera().getCommandHelper().getDeviceInfo(null);
        await(() -> antsCamera().getCameraInfo().deviceInfo.presets.size() == 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A ninth is refused with the full hint, and the camera keeps 8.
        direction.findViewById(R.id.addPresetImage).performClick();
        assertEquals(page.activity.getString(R.string.camera_cruise_hint_preset_full), ShadowToast.getTextOfLatestToast());
        assertEquals(8, camera.presets.size());
    }

    @Test
    public void presetGridGoesToAPresetAndRefreshesItsPicture() {
        camera.presets.put(1, new int[]{40, 0});
        camera.presets.put(2, new int[]{-40, 20});
        // Preset 2's stored picture path points at a file that does not exist, so a refresh shows
        // as the path changing.
        PreferenceUtil.getInstance().putString(UID + "PRESET_IMAGE_URL2", "/none.jpg");
        RecyclerView grid = presetTab(livePlayer()).getView().findViewById(R.id.presetRecyclerView);
        await(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        // Clicking the second item sends the camera to preset 2 at pan -40, tilt 20.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> camera.pan == -40 && camera.tilt == 20 && camera.atPreset);
        // After 3100 ms, the preset's picture path is replaced with that of a new file that
        // exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        await(() -> !"/none.jpg".equals(PreferenceUtil.getInstance().getString(UID + "PRESET_IMAGE_URL2")));
        assertTrue(new File(PreferenceUtil.getInstance().getString(UID + "PRESET_IMAGE_URL2")).exists());
    }

    @Test
    public void editModeDeletesTheChosenPresetsOnTheCamera() throws Exception {
        camera.presets.put(1, new int[]{40, 0});
        camera.presets.put(2, new int[]{-40, 20});
        camera.presets.put(3, new int[]{0, 30});
        // A real temp file is recorded as preset 1's picture so its deletion can be checked.
        File picture = File.createTempFile("preset", ".jpg");
        PreferenceUtil.getInstance().putString(UID + "PRESET_IMAGE_URL1", picture.getPath());
        PresetManageFragment presets = presetTab(livePlayer());
        RecyclerView grid = presets.getView().findViewById(R.id.presetRecyclerView);
        await(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(0) != null);
        // Edit mode, select the first item, delete, then confirm with the positive button of the
        // SimpleDialogFragment.
        presets.getView().findViewById(R.id.imageEdit).performClick();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        presets.getView().findViewById(R.id.imageDelete).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) page.activity.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Preset 1 leaves both the camera and the grid, its picture file is deleted and its
        // preference is set to empty.
        await(() -> !camera.presets.containsKey(1) && grid.getAdapter().getItemCount() == 2);
        assertEquals(2, camera.presets.size());
        assertFalse(picture.exists());
        assertEquals("", PreferenceUtil.getInstance().getString(UID + "PRESET_IMAGE_URL1"));
    }

    @Test
    public void deletingTooManyPresetsUnderPresetCruiseSwitchesToFullCruise() {
        camera.presets.put(1, new int[]{40, 0});
        camera.presets.put(2, new int[]{-40, 20});
        // curiseState 1 with cruiseMode 0 puts the camera under preset cruise.
        camera.settings.put("curiseState", 1);
        camera.settings.put("cruiseMode", 0);
        PresetManageFragment presets = presetTab(livePlayer());
        RecyclerView grid = presets.getView().findViewById(R.id.presetRecyclerView);
        await(() -> grid.getAdapter().getItemCount() == 2);
        presets.getView().findViewById(R.id.imageEdit).performClick();
        // choosTv selects both presets, so the delete removes them all.
        presets.getView().findViewById(R.id.choosTv).performClick();
        presets.getView().findViewById(R.id.imageDelete).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) page.activity.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting them all must empty the camera's presets and switch cruiseMode to 1.
        await(() -> camera.presets.isEmpty() && camera.setting("cruiseMode", 0) == 1);
    }

    /**
     * keep hands the controller back so a test can recreate the activity. The helper returns once
     * a first frame has arrived, plus 200 ms more.
     */
    private PlayerActivity playerActivity(ActivityController<PlayerActivity>[] keep) {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(page.activity, PlayerActivity.class).putExtra("uid", UID)).setup();
        keep[0] = controller;
        idle();
        await(() -> antsCamera().getLastAvFrame() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller.get();
    }

    @Test
    public void photoIsSavedAndOpenedInTheAlbum() {
        @SuppressWarnings("unchecked")
        ActivityController<PlayerActivity>[] keep = new ActivityController[1];
        PlayerActivity activity = playerActivity(keep);
        // The snapshot reports success with the gallery toast.
        activity.findViewById(R.id.btnSnapshot).performClick();
        assertEquals("Your photo has been saved in your Photo gallery", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnAlbum).performClick();
        // The album button opens a VIEW intent for an image content URI, with read permission
        // granted.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aRecreatedPlayerScreenKeepsOnePlayer() {
        @SuppressWarnings("unchecked")
        ActivityController<PlayerActivity>[] keep = new ActivityController[1];
        playerActivity(keep);
        // recreate tears the activity down and rebuilds it. Afterwards there must be one
        // StartCameraPlayerFragment, and one CameraPlayerV2Fragment within it.
        PlayerActivity activity = keep[0].recreate().get();
        idle();
        List<Fragment> screens = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, screens.stream().filter(f -> f instanceof StartCameraPlayerFragment).count());
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, screen.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof CameraPlayerV2Fragment).count());
    }

    @Test
    public void backLeavesThePlayer() {
        @SuppressWarnings("unchecked")
        ActivityController<PlayerActivity>[] keep = new ActivityController[1];
        PlayerActivity activity = playerActivity(keep);
        // Back through the dispatcher finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startCameraPlayerActivityReachesThePlayerByItsRoute() {
        // The SDK route answers at once and starts PlayerActivity; built from that intent, its
        // container holds the player fragment.
        YiCameraSdk.startCameraPlayerActivity(UID, (ok, reason) -> answers.add(ok + ":" + reason));
        assertEquals("[true:]", answers.toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartCameraPlayerFragment);
    }

    @Test
    public void seekingToAMessagePlaysTheSdCardUnlessOfflineOrWithoutOne() {
        StartCameraPlayerFragment player = livePlayer();
        // A seek to 1000 returns 0, and the camera plays from there; the next frame's timestamp is
        // 1000000, the seek time times 1000.
        assertEquals(0, player.doSeekByMessage(1000));
        await(() -> antsCamera().getLastAvFrame().timestamp == 1000000L);
        // tfstat 5, refreshed into device info, makes a seek return -2; the setting is then put
        // back to 0.
        camera.settings.put("tfstat", 5);
        antsCamera().getCommandHelper().getDeviceInfo(null);
        await(() -> antsCamera().getCameraInfo().deviceInfo.tfstat == 5);
        assertEquals(-2, player.doSeekByMessage(2000));
        camera.settings.put("tfstat", 0);

        // another camera of the user's, unplugged
        SimulatedCamera.find(SignedIn.Y31).online = false;
        try {
            // The offline Y31's player reaches an error state, seeking returns -1 and the state
            // text reads camera_hint_offline.
            StartCameraPlayerFragment unreachable = cameraOn(SignedIn.Y31);
            await(() -> unreachable.isCameraPlayerError());
            assertEquals(-1, unreachable.doSeekByMessage(1000));
            assertEquals(page.activity.getString(R.string.camera_hint_offline),
                    ((android.widget.TextView) unreachable.getView().findViewById(R.id.tvPlayerState)).getText().toString());
        } finally {
            // Brings the camera back online even if an assertion failed, so later tests find it
            // reachable.
            SimulatedCamera.find(SignedIn.Y31).online = true;
        }
    }
}
