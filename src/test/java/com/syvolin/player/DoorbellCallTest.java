/*
 * Drives the doorbell call end to end under Robolectric against a simulated camera. Each test
 * posts a doorbellCall plugin message through the page bridge and keeps the reply as "true " or
 * "false " plus its message. It then builds DoorbellTalkActivity from the intent the app started
 * and acts on its views. signIn runs before every test and hangUp after it, so each test starts
 * signed in with the doorbell known and ends with the call screen torn down. Asynchronous work is
 * awaited by until, which advances the main looper in small steps until a condition holds or ten
 * seconds pass.
 */
package com.syvolin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.camera.sdk.SimulatedCamera;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yiplayer.ui.ResponseMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The doorbell call, opened as the YiVideoStream plugins' doorbellCall opens it, on the signed-in
 * user's doorbell (the simulated camera), then used as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellCallTest {
    /**
     * UID of the simulated doorbell; callScreen checks that the started intent carries it as the
     * uid extra.
     */
    static final String DOORBELL = "TNPUSAC-100002-CAMBB";

    private PageBridge page;
    /**
     * Last reply from doorbellCall or from the SDK callback in the route test. Success is "true "
     * with a trailing space; failure is "false " plus the reply's message. It is a reference so
     * the lambda passed to openDoorbellActivity can set it.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    /**
     * The simulated doorbell whose speaking, listening, speakStarts, settings and played state the
     * tests read, and which hangUp partly resets.
     */
    private final SimulatedCamera camera = SimulatedCamera.find(DOORBELL);
    /**
     * Set only by callScreen; stays null in tests that never open the call screen, which hangUp
     * checks before tearing down.
     */
    private ActivityController<DoorbellTalkActivity> controller;

    @Before
    public void signIn() throws Exception {
        // Order is simulated cloud, then page, then sign-in, so every test begins with the user's
        // cameras fetched.
        SignedIn.startCloud();
        page = PageBridge.start();
        // the page signs in and fetches the user's cameras, the doorbell among them
        SignedIn.signIn(page);
    }

    @After
    public void hangUp() {
        // Tears down the call screen only if a test built one, walking it through pause, stop and
        // destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Puts speak mode back to 1, since the tap-to-talk test sets it to 2, and empties the list
        // of replies the doorbell played, so played checks in later tests start fresh.
        camera.settings.put("speak_mode", 1);
        camera.played.clear();
    }

    /** The page's doorbellCall; the plugin's answer as "success reason". */
    private void doorbellCall(String uid) {
        try {
            // Posts with callbackId "2" and waits for replies carrying that id, the last argument
            // bounding the wait. The uid is spliced into the JSON unescaped, so it must not
            // contain quotes.
            List<String> replies = page.post("{\"type\":\"message\",\"callbackId\":\"2\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"doorbellCall\","
                    + "\"options\":{\"cameraDID\":\"" + uid + "\"}}", "2", 15000);
            // Only the last reply counts; an empty list would make get throw here.
            String reply = replies.get(replies.size() - 1);
            // The greedy regex keeps the text of the last "message" field, e.g. a reply with
            // "message":"cannot find device info" becomes "false cannot find device info". If the
            // reply has no message field, replaceAll leaves the whole reply after "false ".
            answer.set(reply.contains("\"success\":true") ? "true " : "false " + reply.replaceAll("(?s).*\"message\":\"([^\"]*)\".*", "$1"));
        } catch (Exception e) {
            // Rethrown unchecked so the test methods need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The plugin's back listener has popped the call screen (it does so for DOORBELL_TALK_FRAGMENT). */
    private boolean callLeft() {
        // Idling first lets a pending fragment pop run before the back stack is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Zero entries means the call fragment is no longer on the page activity's back stack.
        return page.activity.getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /** The call screen the app started, shown. */
    private DoorbellTalkActivity callScreen(long ringTime) {
        // The next activity the app asked to start; if none was started, getComponent below fails
        // with a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DoorbellTalkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DOORBELL, intent.getStringExtra("uid"));
        // A ringTime of 0 leaves alert_time unset. Otherwise it is the ring moment in epoch
        // milliseconds, e.g. now minus 5000 for a ring five seconds ago.
        if (ringTime > 0) {
            intent.putExtra("alert_time", ringTime);
        }
        // setup runs the activity through create, start, resume and visible, so its views can be
        // queried at once.
        controller = Robolectric.buildActivity(DoorbellTalkActivity.class, intent).setup();
        return controller.get();
    }

    private static void until(BooleanSupplier done) {
        // Wall-clock deadline of 10000 ms. Each round advances the paused main looper by 20 ms of
        // virtual time, so delayed posts run, and sleeps 10 ms of real time, so background threads
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String text(DoorbellTalkActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        // Down time, event time and coordinates are all zero; only the action matters to these
        // tests.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void theCallScreenShowsTheDoorbellItsPictureAndTheSecondsSinceTheRing() {
        doorbellCall(DOORBELL);
        assertEquals("true ", answer.get());
        // The ring was five seconds ago, so the label must read 5 to 9 seconds, leaving room for
        // the time the waits take.
        DoorbellTalkActivity call = callScreen(System.currentTimeMillis() - 5000);
        assertEquals("Front door", text(call, R.id.portTitle));
        // The camera picture is the first child of the player container; it has a drawable once a
        // frame has been drawn.
        ImageView picture = (ImageView) ((ViewGroup) call.findViewById(R.id.rlPlayer)).getChildAt(0);
        until(() -> picture.getDrawable() != null);
        until(() -> text(call, R.id.portTime).matches("[5-9] s since the ring"));
        // The landscape time label mirrors the portrait one.
        assertEquals(text(call, R.id.portTime), text(call, R.id.landTime));
    }

    @Test
    public void afterAMinuteTheRingShowsTheTimeOfTheLivePicture() {
        doorbellCall(DOORBELL);
        // The ring was two minutes ago, so the label shows a date and time in the pattern below
        // instead of seconds since the ring.
        DoorbellTalkActivity call = callScreen(System.currentTimeMillis() - 120000);
        until(() -> text(call, R.id.portTime).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        DoorbellTalkFragment player = (DoorbellTalkFragment) call.getSupportFragmentManager().findFragmentById(R.id.rlPlayer);
        until(() -> player.getLiveTime() > 0);
        // After pausing and stopping, the 1.5 s wait gives any pending label update time to run.
        // The label must then equal the player's last live time formatted to the second.
        controller.pause().stop();
        long stoppedAt = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - stoppedAt > 1500);
        String stopped = DoorbellTalkActivity.formatToSecond(player.getLiveTime());
        until(() -> text(call, R.id.portTime).equals(stopped));
    }

    @Test
    public void holdToTalkAsksForTheMicrophoneThenTheCameraHearsTheTalkStartAndStop() {
        doorbellCall(DOORBELL);
        DoorbellTalkActivity call = callScreen(0);
        View talk = call.findViewById(R.id.llTalk);
        // Counted from the current value because hangUp does not reset speakStarts between tests.
        int starts = camera.speakStarts;
        // Without RECORD_AUDIO, a press asks for it with request code 108 and the camera never
        // starts speaking.
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals(108, shadowOf(call).getLastRequestedPermission().requestCode);
        assertFalse(camera.speaking);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, holding makes the camera speak and stop listening and shows
        // the talk tip; releasing reverses both.
        touch(talk, MotionEvent.ACTION_DOWN);
        until(() -> camera.speaking && !camera.listening);
        assertEquals(View.VISIBLE, call.findViewById(R.id.talkTip).getVisibility());
        touch(talk, MotionEvent.ACTION_UP);
        until(() -> !camera.speaking && camera.listening);
        // Exactly one talk start came from the granted press.
        assertEquals(starts + 1, camera.speakStarts);
    }

    @Test
    public void inTheCameraTalkModeATapStartsTalkAndAnotherStopsIt() {
        // Set before the call opens so the call screen finds the camera in tap-to-talk mode.
        camera.settings.put("speak_mode", 2);
        doorbellCall(DOORBELL);
        DoorbellTalkActivity call = callScreen(0);
        View talk = call.findViewById(R.id.llTalk);
        // performClick does nothing without a listener, so the test waits until the screen has
        // attached one.
        until(talk::hasOnClickListeners);
        talk.performClick();
        assertEquals(108, shadowOf(call).getLastRequestedPermission().requestCode);
        // The refused click leaves the label on door_bell_talk.
        assertEquals(call.getString(R.string.door_bell_talk), text(call, R.id.tvTalk));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The first granted tap starts talk and turns the label to door_bell_stop; the second
        // stops it, returns the camera to listening and restores the label.
        talk.performClick();
        until(() -> camera.speaking);
        assertEquals(call.getString(R.string.door_bell_stop), text(call, R.id.tvTalk));
        talk.performClick();
        until(() -> !camera.speaking && camera.listening);
        assertEquals(call.getString(R.string.door_bell_talk), text(call, R.id.tvTalk));
    }

    @Test
    public void aQuickReplyPlaysOnTheDoorbell() {
        doorbellCall(DOORBELL);
        DoorbellTalkActivity call = callScreen(0);
        call.findViewById(R.id.llMessage).performClick();
        // Idling commits the transaction that adds the quick-reply dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ResponseMessageFragment replies = (ResponseMessageFragment) call.getSupportFragmentManager().findFragmentByTag("ResponseMessageFragment");
        // The list lives in the dialog's own window, so it is searched for from that window's
        // decor view down.
        ListView list = findList(replies.getDialog().getWindow().getDecorView());
        until(() -> list.getCount() == 3);
        assertEquals("Please leave it at the door", ((IVoice) list.getItemAtPosition(1)).getVoiceName());
        // Choosing the second reply must play voice v2 on the doorbell and then dismiss the
        // dialog.
        list.performItemClick(null, 1, 1);
        until(() -> camera.played.contains("v2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(replies.isAdded());
    }

    private static ListView findList(View view) {
        // Depth-first search returning the first ListView in the tree, or null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void ignoreClosesTheCallAndThePageComesBack() {
        doorbellCall(DOORBELL);
        DoorbellTalkActivity call = callScreen(0);
        // Ignore finishes the call screen.
        call.findViewById(R.id.llIgnore).performClick();
        assertTrue(call.isFinishing());
        // Pausing and resuming the page's activity stands in for its return to the foreground.
        // After that the call fragment must be popped, and the page's screen is its activity
        // again.
        page.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callLeft());
        assertEquals(page.activity.getClass().getName(), page.screen());
    }

    @Test
    public void landscapeShowsItsOwnTitleAndItsBackButtonTurnsToPortrait() {
        doorbellCall(DOORBELL);
        DoorbellTalkActivity call = callScreen(0);
        Configuration land = new Configuration(call.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape copy of the current configuration is sent as a rotation would be.
        controller.configurationChange(land);
        assertEquals(View.VISIBLE, call.findViewById(R.id.llLand).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.llPort).getVisibility());
        assertEquals("Front door", text(call, R.id.landTitle));
        call.findViewById(R.id.landBack).performClick();
        // The landscape back button asks for portrait instead of leaving the call.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, call.getRequestedOrientation());
    }

    @Test
    public void backLeavesTheCallWithTheDoorbellBackButton() {
        doorbellCall(DOORBELL);
        DoorbellTalkActivity call = callScreen(0);
        // Back finishes the call screen, and the page then pops the call fragment as it does after
        // Ignore.
        call.onBackPressed();
        assertTrue(call.isFinishing());
        page.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callLeft());
    }

    @Test
    public void anUnknownCameraFailsAndTheScreenLeaves() {
        // The cloud does not know this UID, so the plugin answers with its failure message. The
        // call fragment is popped, and no activity is started.
        doorbellCall("TNPUSAC-999999-NONE");
        assertEquals("false cannot find device info", answer.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callLeft());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedOutTheCallFails() {
        // With openId cleared, the call fails with the empty openid or token message and starts no
        // activity.
        YiCameraSdk.openId = null;
        doorbellCall(DOORBELL);
        assertEquals("false empty openid or token", answer.get());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theSdksOpenDoorbellActivityReachesTheCallScreenByItsRoute() {
        // The SDK's own entry point. ok and reason are joined with a space, so success reads "true
        // " as it does for doorbellCall.
        YiCameraSdk.openDoorbellActivity(DOORBELL, (ok, reason) -> answer.set(ok + " " + reason));
        assertEquals("true ", answer.get());
        assertNotNull(callScreen(0).findViewById(R.id.rlPlayer));
    }
}
