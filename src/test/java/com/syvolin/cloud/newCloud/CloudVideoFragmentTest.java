/*
 * Robolectric tests of the cloud tab in the player that the page's cameraOn message opens. setUp
 * starts the cloud, signs the page in and opens the live player, and each test then reaches
 * CloudVideoFragment through the player's child fragment manager. Network results arrive
 * asynchronously, so the helpers poll the main looper until a list holds the expected number of
 * rows or a view has a value. The tests cover the day, clip and image lists, playback of a chosen
 * clip, opening the tab from a CompleteClipEvent, deleting one segment and then a whole day, the
 * prompt for a camera without a plan, and the storage dialog's buttons and its behaviour after the
 * activity is recreated.
 */
package com.syvolin.cloud.newCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.activity.CloudStorageDialogFragment;
import com.syvolin.cloud.newCloud.fragment.CloudVideoDeleteFragment;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment;
import com.syvolin.cloud.newCloud.manager.CloudImageDbManager;
import com.syvolin.player.StartCameraPlayerFragment;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.event.CompleteClipEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The cloud tab of the player that the page's cameraOn opens, on the signed-in user's camera against
 * the cloud stand-in, whose camera has a clip on each of two days and an event image on the first.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudVideoFragmentTest {
    /**
     * The first clip's start in seconds, the unit the cloud service calls take; event times and
     * cached createTime values are this times 1000.
     */
    private static final long FIRST_CLIP = 1765000000L;
    private PageBridge page;
    private StartCameraPlayerFragment player;
    private CloudVideoFragment fragment;

    @Before
    public void setUp() throws Exception {
        SignedIn.startCloud();
        page = PageBridge.start();
        // the page signs in, fetches the user's cameras and opens the live player on one
        SignedIn.signIn(page);
        // cameraOn, with callbackId "3", asks for the live player on the signed-in camera.
        page.post("{\"type\":\"message\",\"callbackId\":\"3\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"cameraOn\","
                + "\"options\":{\"cameraDID\":\"" + SignedIn.CAMERA + "\"}}", "3", 15000);
        page.await(null, 500); // the player's transaction runs after the reply
        // The player is the fragment placed in the container that has the page's WebView id.
        player = (StartCameraPlayerFragment) page.activity.getSupportFragmentManager().findFragmentById(page.activity.getBridge().getWebView().getId());
    }

    /** The player's cloud tab, picked by the user. */
    private void openCloudTab() throws Exception {
        // The radio button is clicked as a user would, so the player itself performs the tab
        // switch.
        player.getView().findViewById(com.syvolin.player.R.id.rbCloudTab).performClick();
        cloudTab();
    }

    /** The cloud fragment that the player shows. */
    private void cloudTab() throws Exception {
        // The cloud fragment is added asynchronously into panelCloud, so the test polls until it
        // is there.
        fragment = await(() -> (CloudVideoFragment) player.getChildFragmentManager().findFragmentById(com.syvolin.player.R.id.panelCloud));
    }

    private LinearLayout list(int id) {
        return (LinearLayout) fragment.getView().findViewById(id);
    }

    /** Runs the main looper, its clock following, until the value is there (or 10 s pass). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // The limit is 10 s of real time; on timeout the helper returns null instead of failing,
        // so the caller's next use of the value fails.
        long end = System.currentTimeMillis() + 10000;
        T got;
        while ((got = value.get()) == null && System.currentTimeMillis() < end) {
            // Each round moves the looper clock 50 ms, then sleeps 10 ms of real time so network
            // threads can deliver results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return got;
    }

    /** The list's rows' text once it holds this many rows. */
    private String rows(int id, int count) throws Exception {
        // Returns null while the row count differs, which makes await retry, so the caller gets
        // the text only once the list has exactly count rows.
        return await(() -> {
            LinearLayout list = list(id);
            if (list.getChildCount() != count) {
                return null;
            }
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < count; i++) {
                // Every row is read as a TextView, and each row's text ends in ';', so an empty
                // list gives an empty string.
                s.append(((TextView) list.getChildAt(i)).getText()).append(';');
            }
            return s.toString();
        });
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) fragment.getView().findViewById(R.id.vvCloudVideo));
    }

    private View dialogView(String tag, int id) {
        // The dialogs are looked up by tag in the cloud fragment's child manager, then the view is
        // found inside the shown Dialog.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(id);
    }

    @Test
    public void cloudTabShowsTheDaysThenADaysClipsAndCachedImagesAndPlaysTheChosenClip() throws Exception {
        openCloudTab();
        // Two day rows appear, and the text of the first row begins with the expected month
        // prefix.
        assertTrue(rows(R.id.llCloudDays, 2).startsWith("2025-12-0"));
        // The clip list fills even before a day is clicked.
        rows(R.id.llCloudClips, 1);
        list(R.id.llCloudDays).getChildAt(0).performClick();
        // Choosing the first day loads its one event image, and its clip list still holds one row.
        rows(R.id.llCloudImages, 1);
        rows(R.id.llCloudClips, 1);
        // The cache stores the image's time in milliseconds, which is FIRST_CLIP * 1000.
        assertEquals(FIRST_CLIP * 1000, CloudImageDbManager.getInstance().queryCloudImageList(SignedIn.CAMERA, 0, 0).get(0).createTime);

        list(R.id.llCloudClips).getChildAt(0).performClick();
        // Clicking a clip hands its URL to the VideoView and starts it.
        assertTrue(video().getVideoURIString().endsWith("/media/cloud_100001_1.mp4"));
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        // the cloud serves the clip there, an MP4 as the player streams it
        byte[] clip = new URL(video().getVideoURIString()).openStream().readAllBytes();
        // Bytes 4 to 7 of an MP4 file hold the box type "ftyp", which shows the URL serves a real
        // MP4.
        assertEquals("ftyp", new String(clip, 4, 4, StandardCharsets.US_ASCII));

        // leaving the tab stops the clip and the live picture comes again
        ShadowVideoView playing = video();
        ImageView live = player.getView().findViewById(com.syvolin.player.R.id.photoView);
        // The live image at this moment is kept so the test can see it replaced once the live
        // picture returns.
        Drawable paused = live.getDrawable();
        player.getView().findViewById(com.syvolin.player.R.id.rbDeviceTab).performClick();
        await(() -> live.getDrawable() != paused ? live : null);
        assertEquals(ShadowVideoView.STOP, playing.getCurrentVideoState());
    }

    @Test
    public void completeClipSeekTimeOpensItsDayAndPlaysFromThatTime() throws Exception {
        // The event time is 30 s after FIRST_CLIP, in milliseconds, so the tab should open that
        // day and seek 30 s into the clip.
        RxBus.getDefault().post(new CompleteClipEvent((FIRST_CLIP + 30) * 1000, SignedIn.CAMERA));
        cloudTab();
        // The event alone selects the cloud tab in the player; no click is made.
        assertTrue(((RadioButton) player.getView().findViewById(com.syvolin.player.R.id.rbCloudTab)).isChecked());
        rows(R.id.llCloudImages, 1);
        // The clip URL is set asynchronously, so the test waits for it before checking it.
        assertTrue(await(() -> video().getVideoURIString()).endsWith("/media/cloud_100001_1.mp4"));
        // The position of 30000 ms matches the 30 s offset given in the event.
        assertEquals(30000, ((VideoView) fragment.getView().findViewById(R.id.vvCloudVideo)).getCurrentPosition());
    }

    @Test
    public void deleteASegmentThenTheWholeDayFromTheCloudAndTheList() throws Exception {
        RxBus.getDefault().post(new CompleteClipEvent(FIRST_CLIP * 1000, SignedIn.CAMERA));
        cloudTab();
        rows(R.id.llCloudDays, 2);
        rows(R.id.llCloudImages, 1);
        // Playback must have started, because deleting applies to the clip now playing or its day.
        await(() -> video().getVideoURIString());

        fragment.getView().findViewById(R.id.btnCloudDelete).performClick();
        // The segment choice deletes the playing clip, which leaves one day in the list.
        dialogView(CloudVideoDeleteFragment.TAG, R.id.tvSegmentVideo).performClick();
        rows(R.id.llCloudDays, 1);
        // The cloud reports no videos left between FIRST_CLIP and FIRST_CLIP.
        assertEquals(0, YiCameraSdkService.instance().getCloudVideoInfo(SignedIn.CAMERA, FIRST_CLIP, FIRST_CLIP, "1")
                .blockingGet().getAsJsonObject().getAsJsonArray("videos").size());
        // The cached event images for the camera go with the clip.
        assertEquals(0, CloudImageDbManager.getInstance().queryCloudImageList(SignedIn.CAMERA, 0, 0).size());

        rows(R.id.llCloudClips, 1);
        fragment.getView().findViewById(R.id.btnCloudDelete).performClick();
        // The whole-day choice deletes the remaining day.
        dialogView(CloudVideoDeleteFragment.TAG, R.id.tvAllDayVideo).performClick();
        rows(R.id.llCloudDays, 0);
        // With no days left the clip list shows one placeholder row.
        assertEquals("No cloud videos;", rows(R.id.llCloudClips, 1));
        // The cloud's date query over all time up to now, in seconds, returns null stats, so no
        // dates remain.
        assertEquals(null, YiCameraSdkService.instance().getCloudVideoDates(SignedIn.CAMERA, 0, System.currentTimeMillis() / 1000)
                .blockingGet().getStats());
    }

    @Test
    public void unpaidCameraIsToldSoAndTheStorageDialogButtonsReachTheListener() throws Exception {
        AtomicReference<String> clicked = new AtomicReference<>();
        // The listener stores the last button as a string, and the day count is kept for upgrade
        // so the test can check it.
        YiCameraSdk.setOnCloudStorageClickedListener(new YiCameraSdk.OnCloudStorageClickedListener() {
            public void onCancelClicked(String uid, String endTime, int day) { clicked.set("cancel " + uid); }
            public void onDowngradeClicked(String uid, String endTime, int day) { clicked.set("downgrade " + uid); }
            public void onUpgradeClicked(String uid, String endTime, int day) { clicked.set("upgrade " + uid + " " + day); }
        });
        openCloudTab();
        TextView hint = fragment.getView().findViewById(R.id.tvCloudHint);
        // The hint is shown once the plan status has loaded, so the test waits for it to become
        // visible.
        await(() -> hint.getVisibility() == View.VISIBLE ? "" : null);
        assertEquals("This camera has no cloud storage plan.", hint.getText().toString());

        fragment.getView().findViewById(R.id.btnCloudUpgrade).performClick();
        TextView title = (TextView) dialogView(CloudStorageDialogFragment.TAG, R.id.tvCloudStorageTitle);
        // The dialog's title and note use the camera's name, Living room.
        assertEquals("Cloud storage: upgrade Living room?", title.getText().toString());
        assertEquals("Cloud storage keeps the recordings of Living room for the days of the plan.",
                ((TextView) dialogView(CloudStorageDialogFragment.TAG, R.id.tvCloudStorageNote)).getText().toString());
        dialogView(CloudStorageDialogFragment.TAG, R.id.btnCloudStorage1).performClick();
        // The first button is the upgrade action, called with the camera's uid and a day count of
        // 0.
        assertEquals("upgrade " + SignedIn.CAMERA + " 0", clicked.get());

        fragment.getView().findViewById(R.id.btnCloudUpgrade).performClick();
        dialogView(CloudStorageDialogFragment.TAG, R.id.btnCloudStorage2).performClick();
        // The second button is the cancel action.
        assertEquals("cancel " + SignedIn.CAMERA, clicked.get());
        // After cancel the cloud reports an end time of 0 for the camera.
        assertEquals(0, YiCameraSdkService.instance().getCloudStatus(SignedIn.CAMERA).blockingGet().getEndTime());
    }

    @Test
    public void aStorageDialogRecreatedWithoutItsListenerCloses() throws Exception {
        openCloudTab();
        fragment.getView().findViewById(R.id.btnCloudUpgrade).performClick();
        assertEquals("Cloud storage: upgrade Living room?",
                ((TextView) dialogView(CloudStorageDialogFragment.TAG, R.id.tvCloudStorageTitle)).getText().toString());
        // Recreating the activity rebuilds the fragments from saved state, so the storage dialog
        // returns without the listener it was given.
        page.controller.recreate();
        // The recreated player is a new fragment, so it is looked up again in the new activity.
        player = await(() -> (StartCameraPlayerFragment) page.controller.get().getSupportFragmentManager()
                .findFragmentById(page.controller.get().getBridge().getWebView().getId()));
        shadowOf(Looper.getMainLooper()).idle();
        // No child tab of the player may still hold the storage dialog once it closes for lack of
        // a listener.
        for (androidx.fragment.app.Fragment tab : player.getChildFragmentManager().getFragments()) {
            assertEquals(null, tab.getChildFragmentManager().findFragmentByTag(CloudStorageDialogFragment.TAG));
        }
    }
}
