/*
 * Tests the floating video window and the statistics helper under Robolectric. A custom
 * AppOpsManager shadow answers checkOp from the modes set on it, so the float-window permission
 * check can be switched off and on. The first test opens the small window, plays a camera in it,
 * drags and taps it, closes it and reads the last statistics event. The second calls each
 * PlayerStatisticHelper entry point once and compares the string form of every event logged
 * afterwards with an expected list. That list also shows which calls log nothing.
 */
package com.syvolin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenbedor.smartlink6production.MainActivity;
import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.base.bean.YiStatistic;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatWindowTest.AppOps.class)
public class FloatWindowTest {
    private static final String UID = "TNPUSAC-100001-CAMAA";

    /** Robolectric's app ops, answering the hidden checkOp(int, int, String) from the modes they hold. */
    @Implements(AppOpsManager.class)
    public static class AppOps extends ShadowAppOpsManager {
        @Implementation
        protected int checkOp(int op, int uid, String packageName) {
            // Returns the stored mode itself, e.g. MODE_IGNORED after setMode with MODE_IGNORED,
            // which is what isFloatWindowOpAllowed reads.
            return checkOpNoThrow(op, uid, packageName);
        }
    }

    @Test
    public void floatingWindowOpensWithTheCameraOnlyWhenAllowedAndPostsItsTimeWhenClosed() throws Exception {
        MainActivity activity = PageBridge.start().activity;
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Op 24 set to ignored makes the check false; set to allowed, it makes it true.
        shadowOf(appOps).setMode(24, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(FloatWindowUtil.isFloatWindowOpAllowed(activity));
        shadowOf(appOps).setMode(24, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(FloatWindowUtil.isFloatWindowOpAllowed(activity));

        // createSmallWindow adds the suspend view to the window manager, as the shadow's view list
        // confirms.
        MyWindowManager.createSmallWindow(activity, UID);
        View window = MyWindowManager.getSuspendView();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews().contains(window));
        // Device type is derived from the UID by getDeviceType.
        P2PDevice device = new P2PDevice(UID, UID, "", "k7Qm2pX9", P2PDevice.getDeviceType(UID), "", "", "", false, 0, (byte) 0, false, false);
        AntsCamera camera = AntsCameraManagerProxy.getAntsCamera(activity, device);
        MyWindowManager.getSuspendVideoPlayer().play(camera);
        // Waits up to five seconds, 100 ms at a time, for the camera to connect in the background
        // before checking that the window's player is playing.
        for (int i = 0; i < 50 && !camera.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertTrue(camera.isConnected() && MyWindowManager.getSuspendVideoPlayer().isPlaying());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // A drag of 100 px along x leaves the window's layout params with x at 100.
        touch(window, 100, 0);
        assertEquals(100, params.x);
        // A touch with no movement counts as a tap and starts MainActivity.
        touch(window, 0, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Removing the window takes it off the window manager and logs SuspendPlayTime with a
        // non-negative duration as the latest event.
        MyWindowManager.removeSmallWindow(activity);
        assertFalse(MyWindowManager.isWindowShowing());
        assertFalse(((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews().contains(window));
        List<YiStatistic.Event> events = YiStatistic.events();
        YiStatistic.Event last = events.get(events.size() - 1);
        assertEquals("SuspendPlayTime", last.name);
        assertTrue(last.duration >= 0);
    }

    @Test
    public void eachPlayerEventReachesTheStatisticsSinkThatTheAppHandsIn() {
        Context ctx = PageBridge.start().activity;
        // Only events logged after this index are compared, so events from startup or earlier
        // tests do not matter.
        int before = YiStatistic.events().size();
        PlayerStatisticHelper.onCameraViewEventV2(ctx, PlayerStatisticHelper.CameraViewEvent.SUCCESS, "y", "p2p", "sn1");
        PlayerStatisticHelper.onHardDecodeExceptionEvent(ctx, "h264", "timeout");
        // A watch time of 0 logs nothing; only the 5000 call appears in the expected list.
        PlayerStatisticHelper.onCameraWatchTimeEvent(ctx, "y", 0);
        PlayerStatisticHelper.onCameraWatchTimeEvent(ctx, "y", 5000);
        // 3000 is expected under the bucket the list shows as 4-10.
        PlayerStatisticHelper.onSensorScrolledEvent(ctx, 3000);
        // Of the two connect times, only the 1500 ms one is expected, so the 16000 ms one logs
        // nothing.
        PlayerStatisticHelper.onCameraViewTimeEvent(ctx, 16000, "y", "p2p");
        PlayerStatisticHelper.onCameraViewTimeEvent(ctx, 1500, "y", "p2p");
        PlayerStatisticHelper.onReceivePasswordError(ctx, "p2p", "-2", "bad");
        PlayerStatisticHelper.onP2PConnectErrorV4(ctx, "p2p", "-3", "offline", "sn1");
        PlayerStatisticHelper.onClick(ctx, "OPEN_CAMERA");
        // Full-screen logs CameraViewConfigChanged with click=success, and the talk mode logs
        // WatchPageCallMode with mode=phone.
        PlayerStatisticHelper.onFullScreenClicked(ctx);
        PlayerStatisticHelper.onTalkModeEvent(ctx, PlayerStatisticHelper.CallMode.PHONE);
        PlayerStatisticHelper.onConversationEvent(ctx, 2000);
        PlayerStatisticHelper.onSuspendClick(ctx);
        // The (1, 1) change logs nothing; only (0, 2) appears, as Auto -> Normal.
        PlayerStatisticHelper.onChangeQualityEvent(ctx, 1, 1);
        PlayerStatisticHelper.onChangeQualityEvent(ctx, 0, 2);
        PlayerStatisticHelper.onBackLiveEvent(ctx, true);
        PlayerStatisticHelper.onCameraViewConfigChangedEvent(ctx, false);
        // Zoom level 9 logs nothing, while ZOOM_AUTO logs result=Auto.
        PlayerStatisticHelper.onZoomInOutEvent(ctx, 9);
        PlayerStatisticHelper.onZoomInOutEvent(ctx, PlayerStatisticHelper.ZOOM_AUTO);
        PlayerStatisticHelper.onShowPanoramaListEvent(ctx, PlayerStatisticHelper.EntryPanoramaEvent.FROM_ALERT);
        // Expected to read as tfstat=space_shortage and size=16G.
        PlayerStatisticHelper.onCheckedSdcardState(ctx, (byte) 4, 16 * 1024 * 1024);
        PlayerStatisticHelper.onPanoramaLaunchResultEvent(ctx, false);
        PlayerStatisticHelper.onPanoramaShootingResultEvent(ctx, 2);
        PlayerStatisticHelper.onSuspendPlayTime(ctx, 700);
        // Logs nothing, so the list ends with SuspendPlayTime.
        PlayerStatisticHelper.postEvent(ctx, "Odd", "a");

        List<String> posted = new ArrayList<>();
        for (YiStatistic.Event event : YiStatistic.events().subList(before, YiStatistic.events().size())) {
            posted.add(event.toString());
        }
        assertEquals(Arrays.asList(
                "CameraView{result=success, csn=sn1}", "CameraViewStatus{result=success, way=p2p, csn=sn1} yi",
                "HardDecodeException{result=h264_timeout}", "CameraWatchDuration{model=y} 5000ms",
                "SensorScrolled{result=4-10 秒}", "CameraViewConnectTime{result=success, way=p2p, model=y} 1500ms",
                "ReceivePasswordError{error=-2:bad}", "P2PConnectErrorV4{error=-3:offline, csn=sn1}",
                "OPEN_CAMERA{result=success}", "CameraViewConfigChanged{click=success}", "WatchPageCallMode{mode=phone}",
                "HandFreeModeTime{result=Success} 2000ms", "SuspendClick{result=success}",
                "ChangeQuality2{result=Auto -> Normal}", "BackLive{result=Full}", "CameraViewConfigChanged{from=sensor}",
                "ZoomInOut{result=Auto}", "ShowPanoramaList{result=FromAlert}",
                "CheckSdcardState{tfstat=space_shortage, size=16G}", "PanoramaLaunchResult{result=CaptureTooShort}",
                "PanoramaShootingResult{result=2}", "SuspendPlayTime{result=success} 700ms"), posted);
    }

    /** A finger down on the window, moved by (dx, dy), then up. */
    private static void touch(View window, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t; the move and up come 50 and 60 ms later at the
        // shifted point.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        // Idling runs anything the touch handling posted to the main looper before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
