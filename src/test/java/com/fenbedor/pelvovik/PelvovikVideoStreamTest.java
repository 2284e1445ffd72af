/*
 * Robolectric tests of the call screen that a Cordova cameraOn message opens. Each test goes
 * through call, which starts a fresh app via PageBridge, posts the message with an SDP offer as
 * its call parameters, keeps the bridge's scripts in replies and idles a little longer. callScreen
 * then finds the PelvovikCallFragment, and field reads its private stream, surface and
 * streamConfiguration by reflection. Assertions check the reply scripts, the screen PageBridge
 * reports, and how pausing, hanging up or a silent port changes that fragment's state.
 */
package com.fenbedor.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Surface;
import android.widget.TextView;

import com.fenbedor.smartlink6production.MainActivity;
import com.fenbedor.smartlink6production.PageBridge;
import com.fenbedor.smartlink6production.R;
import com.pelvovik.library.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.List;

/** The page calls the Cordova service PelvovikVideoStream; the user then acts on the call screen. */
@RunWith(RobolectricTestRunner.class)
public class PelvovikVideoStreamTest {

    /**
     * Every cameraOn post uses this id, and the bridge is awaited until a script names it.
     */
    private static final String CALLBACK = "PelvovikVideoStream1";

    /** What the bridge sent back to the page for the last call. */
    private List<String> replies;

    /** The device's offer, as the page passes it in the call parameters. */
    private static String offer(int audioPort, int videoPort) {
        // Lines end in CRLF and each port goes into its own m= line, so offer(5004, 0) gives audio
        // on 5004 and the line "m=video 0 RTP/AVP 96".
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=call\r\nt=0 0\r\n"
                + "m=audio " + audioPort + " RTP/AVP 0\r\nc=IN IP4 127.0.0.1\r\na=rtpmap:0 PCMU/8000/1\r\n"
                + "m=video " + videoPort + " RTP/AVP 96\r\nc=IN IP4 127.0.0.1\r\na=rtpmap:96 H264/90000\r\n";
    }

    private PageBridge call(int audioPort, int videoPort) throws Exception {
        PageBridge page = PageBridge.start();
        // The offer is wrapped in a JSON object, which becomes the second item of an array
        // serialized to a string, so actionArgs is text holding ["door-1", params].
        String callParams = new JSONObject().put("sdp", offer(audioPort, videoPort)).toString();
        JSONObject message = new JSONObject().put("type", "cordova").put("callbackId", CALLBACK)
                .put("service", "PelvovikVideoStream").put("action", "cameraOn")
                .put("actionArgs", new JSONArray().put("door-1").put(callParams).toString());
        replies = page.post(message.toString(), CALLBACK, 15000);
        // A further 300 ms lets later work, such as the screen's transaction, run; scripts
        // evaluated in it are not added to replies.
        page.await(null, 300);
        return page;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields the runtime class itself declares, so a field moved to
        // a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Returns the first attached PelvovikCallFragment, or null when none is attached.
     */
    private static PelvovikCallFragment callScreen(PageBridge page) {
        for (Fragment fragment : page.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PelvovikCallFragment) {
                return (PelvovikCallFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void cameraOnOpensTheCallScreenAndTheStartedStreamShowsLive() throws Exception {
        PageBridge page = call(5004, 5006);

        // When post returns in time, its last script is the one naming CALLBACK.
        String reply = replies.get(replies.size() - 1);
        assertTrue(reply, reply.contains("{\"method\":\"none\"}"));
        assertEquals(PelvovikCallFragment.class.getName(), page.screen());
        TextView status = page.activity.findViewById(R.id.callStatusTextView);
        assertEquals("Live", status.getText().toString());
    }

    @Test
    public void hangingUpEndsTheStreamClosesTheScreenAndTellsThePage() throws Exception {
        PageBridge page = call(5004, 5006);
        PelvovikCallFragment screen = callScreen(page);

        page.activity.findViewById(R.id.hangUpButton).performClick();
        // After the click the same callback id is answered again, this time with method hang.
        replies = page.await(CALLBACK, 15000);
        page.await(null, 100);

        String reply = replies.get(replies.size() - 1);
        assertTrue(reply, reply.contains("{\"method\":\"hang\"}"));
        // screen was taken before the click, so its fields stay readable after it leaves the
        // fragment manager.
        assertNull("the stream reported its stop", field(screen, "streamConfiguration"));
        assertEquals(MainActivity.class.getName(), page.screen());
    }

    @Test
    public void backClosesTheCallScreen() throws Exception {
        PageBridge page = call(5004, 5006);

        page.activity.getOnBackPressedDispatcher().onBackPressed();
        page.await(null, 100);

        assertEquals(MainActivity.class.getName(), page.screen());
    }

    @Test
    public void pausingTheScreenPausesTheVideoAndResumingRebuildsIt() throws Exception {
        PageBridge page = call(5004, 5006);
        PelvovikCallFragment screen = callScreen(page);
        // Both references are taken before pausing, so the checks below compare against the
        // objects the fragment held then.
        Stream stream = (Stream) field(screen, "stream");
        Surface surface = (Surface) field(screen, "surface");

        page.controller.pause();
        assertTrue(stream.isVideoPaused());
        assertFalse(surface.isValid());

        page.controller.resume();
        page.await(null, 100);
        assertFalse(stream.isVideoPaused());
        // Resuming gives the fragment a new, valid surface rather than reviving the released one.
        assertNotSame(surface, field(screen, "surface"));
        assertTrue(((Surface) field(screen, "surface")).isValid());
    }

    /** The offer's medium on port 0 brings no packets: StreamQuality reports it after a second. */
    @Test
    public void lostVideoPausesTheStreamAndLostAudioStopsIt() throws Exception {
        PageBridge page = call(5004, 0);
        PelvovikCallFragment screen = callScreen(page);
        Stream stream = (Stream) field(screen, "stream");
        // Two seconds outlasts that one-second wait.
        page.await(null, 2000);
        assertTrue(stream.isPaused());
        // Lost video only pauses: streamConfiguration is still set.
        assertNotNull(field(screen, "streamConfiguration"));

        page = call(0, 5006);
        screen = callScreen(page);
        stream = (Stream) field(screen, "stream");
        page.await(null, 2000);
        // With audio lost the stream is stopped rather than paused.
        assertFalse(stream.isPaused());
        assertNull("the stream reported its stop", field(screen, "streamConfiguration"));
    }
}
