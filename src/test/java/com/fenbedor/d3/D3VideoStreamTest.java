/*
 * Drives the D3VideoStream plugin end to end under Robolectric. Before each test the cloud
 * services are started and a fresh page bridge is created. Each test posts a cameraOn bridge
 * message for a demo camera and polls the call screen's status label until it reads Live. The
 * tests then act on the call fragment's views (push-to-talk, hang-up, back, rotation). They check
 * the replies posted under callback id 2, the screen on top, and the state of the TUTKCamera
 * singleton. Every helper reads the page field that startApp sets, so none of them works before
 * the @Before has run.
 */
package com.fenbedor.d3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbedor.smartlink6production.MainActivity;
import com.fenbedor.smartlink6production.PageBridge;
import com.renlaro.server.IotBroker;
import com.renlaro.server.RenlaroCloud;
import com.tutk.IOTC.TUTKCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The D3VideoStream jobs, from the page's message to the call screen on the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class D3VideoStreamTest {
    /**
     * Rebuilt before every test; the helpers reach the activity, the lifecycle controller and the
     * replies only through this bridge.
     */
    private PageBridge page;

    @Before
    public void startApp() throws Exception {
        // The cloud services are started before PageBridge.start brings up the app, so they are
        // already running when the first message is posted.
        RenlaroCloud.startAll();
        page = PageBridge.start();
    }

    /**
     * Posts cameraOn under callback id 2 with a fixed name and login, and waits up to 15000 ms for
     * replies to that id. The uid, type and thing are spliced into the JSON text unescaped, so
     * none may contain a quote. For example, cameraOn("DEMOUID00000003", 3, "DEMO-THING-3") sends
     * cameraType 3 and cameraThing DEMO-THING-3.
     */
    private List<String> cameraOn(String uid, int type, String thing) throws Exception {
        return page.post("{\"type\":\"message\",\"callbackId\":\"2\",\"pluginId\":\"D3VideoStream\",\"methodName\":\"cameraOn\","
                + "\"options\":{\"name\":\"Front door\",\"vendorId\":\"" + uid + "\",\"login\":\"admin\",\"password\":\"123456\","
                + "\"cameraThing\":\"" + thing + "\",\"cameraType\":" + type + "}}", "2", 15000);
    }

    private View screen() {
        // The call screen is taken to be the first fragment of the support fragment manager;
        // requireView throws if that fragment has no view yet.
        return page.activity.getSupportFragmentManager().getFragments().get(0).requireView();
    }

    private String status() {
        return ((TextView) screen().findViewById(R.id.callStatusTextView)).getText().toString();
    }

    /**
     * Polls the status through page.await in 100 ms steps until it reads Live or the time is up.
     * On timeout it returns without failing, so callers assert the status themselves.
     */
    private void awaitLive(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!status().equals("Live") && System.currentTimeMillis() < end) {
            page.await(null, 100);
        }
    }

    private View openLiveCall() throws Exception {
        // The microphone is granted before cameraOn, so this path does not stop at a permission
        // prompt; the refused case is tested on its own below.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The first reply on id 2 must contain {"method":"none"}. A later reply on the same id
        // reports the hang-up.
        assertTrue(cameraOn("DEMOUID00000001", 1, "").get(0).contains("{\"method\":\"none\"}"));
        awaitLive(5000);
        return screen();
    }

    @Test
    public void cameraOnOpensTheCallScreenAndGoesLive() throws Exception {
        View call = openLiveCall();
        assertEquals(D3CallFragment.class.getName(), page.screen());
        assertEquals("Front door", ((TextView) call.findViewById(R.id.deviceNameTextView)).getText().toString());
        assertEquals("Live", status());
        assertEquals(View.VISIBLE, call.findViewById(R.id.deviceStatusImageViewConnected).getVisibility());
    }

    @Test
    public void cameraOnIsRejectedWhenTheMicrophoneIsRefused() throws Exception {
        // Posted with no callback id to wait for and only 500 ms, because without the microphone
        // the request stops at the permission prompt instead of replying.
        page.post("{\"type\":\"message\",\"callbackId\":\"2\",\"pluginId\":\"D3VideoStream\",\"methodName\":\"cameraOn\","
                + "\"options\":{\"name\":\"Front door\",\"vendorId\":\"DEMOUID00000001\",\"login\":\"admin\",\"password\":\"123456\","
                + "\"cameraThing\":\"\",\"cameraType\":1}}", null, 500);
        // The request code of the prompt the activity raised is fed back with RECORD_AUDIO denied,
        // as if the user had refused.
        int code = shadowOf(page.activity).getLastRequestedPermission().requestCode;
        page.activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal text arrives as the last reply on id 2, and the web page's activity stays on
        // top.
        List<String> replies = page.await("2", 5000);
        assertTrue(replies.get(replies.size() - 1).contains("Permission is required to take a open mic"));
        assertEquals(MainActivity.class.getName(), page.screen());
    }

    @Test
    public void anAwsCameraIsWokenOverMqttWithTheAccountSetBefore() throws Exception {
        // setAWSInfo under callback id 1 must succeed before cameraOn, because the type 3 camera
        // below is opened with the account set here.
        List<String> set = page.post("{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"D3VideoStream\",\"methodName\":\"setAWSInfo\","
                + "\"options\":{\"appEnv\":\"renlaro,prod\",\"accountId\":1001}}", "1", 5000);
        assertTrue(set.get(0).contains("\"success\":true"));
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        cameraOn("DEMOUID00000003", 3, "DEMO-THING-3");
        // This wait allows up to 20000 ms, against 5000 ms in openLiveCall.
        awaitLive(20000);
        assertEquals("Live", status());
        // The broker must have received a message on the wakeup topic that carries the camera
        // thing name, followed by a space and a payload containing "moudle":"all".
        assertTrue(IotBroker.start().received.stream().anyMatch(m -> m.startsWith("cmd/ecosystem/outdoorbell/DEMO-THING-3/wakeup ")
                && m.contains("\"moudle\":\"all\"")));
    }

    @Test
    public void holdingPushToTalkTalksToTheCamera() throws Exception {
        View talk = openLiveCall().findViewById(R.id.pushToTalkButton);
        // Both events share one downTime, and the up event is stamped 500 ms later, so the press
        // reads as held.
        long now = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 300 ms of page.await lets the touch take effect before the singleton's speaking flag is
        // read.
        page.await(null, 300);
        assertTrue(TUTKCamera.getInstance().speaking);
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        page.await(null, 300);
        assertFalse(TUTKCamera.getInstance().speaking);
    }

    @Test
    public void hangUpEndsTheCallAndAnswersHang() throws Exception {
        openLiveCall().findViewById(R.id.hangUpButton).performClick();
        // After hang-up, the last reply on id 2 must be the hang method, the screen must return to
        // MainActivity, and the singleton's camera must be null.
        List<String> replies = page.await("2", 5000);
        assertTrue(replies.get(replies.size() - 1).contains("{\"method\":\"hang\"}"));
        page.await(null, 300);
        assertEquals(MainActivity.class.getName(), page.screen());
        assertEquals(null, TUTKCamera.getInstance().camera);
    }

    @Test
    public void backClosesTheCallAndRotationSwapsTheButtons() throws Exception {
        View call = openLiveCall();
        // Only the orientation is changed, on a copy of the current configuration. The same call
        // view is still queried afterwards, so its landscape button row must now be visible and
        // its portrait row gone.
        Configuration land = new Configuration(page.activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        page.controller.configurationChange(land);
        assertEquals(View.VISIBLE, call.findViewById(R.id.callButtonsLandLayout).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.callButtonsLayout).getVisibility());
        // A back press through the dispatcher, plus 300 ms for the fragment to leave, must put
        // MainActivity on top again.
        page.activity.getOnBackPressedDispatcher().onBackPressed();
        page.await(null, 300);
        assertEquals(MainActivity.class.getName(), page.screen());
    }
}
