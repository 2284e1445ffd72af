/*
 * Runs the NorviBex plugin under Robolectric against a SecureNetServer that is started once for
 * the class on a free port. Every test signs in for a fresh session and starts a page bridge. It
 * then drives the app by posting bridge or cordova messages and acting on the views that appear.
 * cameraOn and connected open the camera overview and wait for a frame and for tab rows. Other
 * helpers read the overview's private camera manager and landscape container by reflection, open
 * row menus, confirm dialogs, and capture what the app writes to MediaStore. All waiting goes
 * through until, which polls a condition and fails with a message naming what it waited for.
 */
package com.fenbedor.norvibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.ConstantCameraTabFragment;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.CameraContainerLand;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.securenet.com.snvideo.fragment.CalendarDialogFragment;
import android.securenet.com.snvideo.fragment.VideoDialogFragment;
import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;
import android.securenet.com.snvideo.view.ConstantTabRecyclerAdapter;
import android.securenet.com.snvideo.view.EventTabRecyclerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedView;
import com.fenbedor.smartlink6production.PageBridge;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import securenet.SecureNetServer;

/** The NorviBex jobs, from the page's bridge message through the screens, on the simulated camera and the REST stand-in. */
// the JDK's TLS (the SecureNet REST stand-in over HTTPS) fails with Conscrypt installed
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class NorviBexTest {
    /**
     * The DID of the demo camera that most tests connect to; the sound-wave tests use a second DID
     * instead.
     */
    static final String DID = "SNP-100001-ABCDE";
    /**
     * One server for the whole class, started by startServer and stopped by stopServer. Its base
     * URL is sent to the app with every cameraOn.
     */
    static SecureNetServer rest;
    PageBridge page;
    /**
     * The session from signing in as demo, renewed for each test. The app gets it through the
     * cameraOn options, and get sends it as the JSESSIONID cookie.
     */
    String session;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server bind any free port, and baseUrl() then reports the address in
        // use.
        rest = SecureNetServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        rest.stop();
    }

    @Before
    public void startApp() {
        session = rest.signIn("demo", "demo123");
        page = PageBridge.start();
    }

    @org.junit.After
    public void closeApp() {
        try { // the overview lets its camera go, whose frames would reach this test's successors
            // A RuntimeException during teardown is printed, not thrown, so it cannot fail a test
            // or replace that test's own error.
            page.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the condition, and between checks gives the page 50 ms through page.await. Once 15
     * seconds have passed, the assert fails with "waited for " followed by what. The deadline is
     * only checked while the condition is false, so a condition that already holds returns at
     * once.
     */
    void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            page.await(null, 50);
        }
    }

    /**
     * Fixed login, name Porch, camera id 42 and account 1001, plus the current session and the
     * server's base URL. The event test counts archives by accountDvrId 42, the same camera id.
     */
    String cameraOnOptions(String did) {
        return "{\"cameraDID\":\"" + did + "\",\"cameraUsername\":\"admin\",\"cameraPassword\":\"123456\",\"cameraName\":\"Porch\","
                + "\"cameraID\":42,\"accountID\":1001,\"jSessionID\":\"" + session + "\",\"baseAPIURL\":\"" + rest.baseUrl() + "\"}";
    }

    CameraOverviewFragment cameraOn(String did) throws Exception {
        // Posts under callback id 1 and requires the last reply to report success. It then waits
        // for the overview to be the screen and fetches it by its tag.
        List<String> replies = page.post("{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"NorviBex\",\"methodName\":\"cameraOn\",\"options\":"
                + cameraOnOptions(did) + "}", "1", 15000);
        assertTrue(replies.toString(), replies.get(replies.size() - 1).contains("\"success\":true"));
        until("the overview", () -> page.screen().equals(CameraOverviewFragment.class.getName()));
        return (CameraOverviewFragment) page.activity.getSupportFragmentManager().findFragmentByTag(CameraOverviewFragment.TAG);
    }

    @Test
    public void cameraOnShowsTheLivePictureTheCamerasClockAndTheTabs() throws Exception {
        CameraOverviewFragment overview = cameraOn(DID);
        View root = overview.getView();
        TouchedView feed = root.findViewById(R.id.cam_overview_camera_feed);
        // A drawable on the feed view, with the view visible, shows that a frame has been drawn.
        until("a frame", () -> feed.getDrawable() != null && feed.getVisibility() == View.VISIBLE);
        TextView date = root.findViewById(R.id.cam_overview_date);
        until("the clock", () -> date.getText().length() > 0);
        TabLayout tabs = root.findViewById(R.id.cam_overview_tab_layout);
        // Tab 0 must be Constant and tab 1 Events; rows and connected rely on this order.
        assertEquals("Constant", tabs.getTabAt(0).getText().toString());
        assertEquals("Events", tabs.getTabAt(1).getText().toString());
    }

    /** Lets the given seconds pass on the main looper (idleFor never ends while a spinner turns). */
    void later(int seconds) throws Exception {
        // Moves the shadow clock ahead, then gives the main looper 300 ms to run whatever has come
        // due.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(seconds));
        page.await(null, 300);
    }

    void grant(String... permissions) {
        shadowOf(page.activity.getApplication()).grantPermissions(permissions);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the owner's exact class, not inherited
        // ones, so the name must belong to that class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The overview on the camera, connected, with the rows of the given tab loaded. */
    CameraOverviewFragment connected(int tab) throws Exception {
        // The pager is switched only after the first frame. The wait then lasts until the chosen
        // tab's list shows at least one row.
        CameraOverviewFragment overview = cameraOn(DID);
        TouchedView feed = overview.getView().findViewById(R.id.cam_overview_camera_feed);
        until("a frame", () -> feed.getDrawable() != null);
        ((ViewPager) overview.getView().findViewById(R.id.cam_overview_viewpager)).setCurrentItem(tab);
        until("the rows", () -> rows(overview, tab).getChildCount() > 0);
        return overview;
    }

    RecyclerView rows(CameraOverviewFragment overview, int tab) {
        for (Fragment f : overview.getChildFragmentManager().getFragments()) {
            // For tab 0 this picks the child fragment that is a ConstantCameraTabFragment; for any
            // other tab it picks one that is not. Children without a view are skipped.
            if ((tab == 0) == (f instanceof ConstantCameraTabFragment) && f.getView() != null) {
                return f.getView().findViewById(R.id.camera_tab_recycler_view);
            }
        }
        return overview.getView().findViewById(R.id.cam_overview_viewpager);
    }

    void menu(RecyclerView list, int row, int item) {
        // Opens the row's dots menu, fires the item at the given index directly through the
        // popup's listener, and then dismisses the popup. In these tests, item 0 starts a download
        // and item 1 asks to delete.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.camera_tab_list_item_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        popup.dismiss();
    }

    void confirmDelete(RecyclerView list) throws Exception {
        // The dialog that was latest before the menu is kept, so the wait can tell the new
        // confirmation from an older dialog that is still showing. The positive button is then
        // clicked.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        menu(list, 0, 1);
        until("the confirmation", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    CamObj camera(CameraOverviewFragment overview) throws Exception {
        // The first camera object of the overview's private manager; these tests use it to read
        // and change camera state.
        return ((P2PCameraManager) field(overview, "mCameraManager")).mCamObjs[0];
    }

    CameraContainerLand land(CameraOverviewFragment overview) throws Exception {
        // The overview's private container that holds the landscape playback and control buttons.
        return (CameraContainerLand) field(overview, "mCamContainer");
    }

    ByteArrayOutputStream savedVideo() {
        // One buffer is registered for every video row id from 1 to 19 on the primary external
        // volume. Whatever the app writes into a newly inserted video row ends up in the returned
        // buffer.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        for (int id = 1; id < 20; id++) { // the ids the resolver gives inserted rows
            shadowOf(page.activity.getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "" + id), saved);
        }
        return saved;
    }

    byte[] get(String path) throws Exception {
        // Sends the test's session as a cookie. getInputStream throws on an HTTP error status, so
        // a rejected request fails the calling test.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(rest.baseUrl() + path).openConnection();
        connection.addRequestProperty("Cookie", "JSESSIONID=" + session);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void cameraOffClosesTheOverviewAndLetsTheCameraGo() throws Exception {
        CameraOverviewFragment overview = connected(0);
        CamObj camera = camera(overview);
        // Video runs before cameraOff. Afterwards the same CamObj must have no DID and no video,
        // and the activity itself must be the screen again.
        assertTrue(camera.isStartVideo());
        List<String> replies = page.post("{\"type\":\"message\",\"callbackId\":\"2\",\"pluginId\":\"NorviBex\",\"methodName\":\"cameraOff\",\"options\":{}}", "2", 15000);
        assertTrue(replies.toString(), replies.get(replies.size() - 1).contains("\"success\":true"));
        until("the web view", () -> page.screen().equals(page.activity.getClass().getName()));
        assertNull(camera.getDid());
        assertFalse(camera.isStartVideo());
    }

    @Test
    public void constantRecordingsPlayWithSeekPauseAndLiveDownloadAndDelete() throws Exception {
        CameraOverviewFragment overview = connected(0);
        RecyclerView list = rows(overview, 0);
        int count = list.getAdapter().getItemCount();
        CamObj camera = camera(overview);
        CameraContainerLand land = land(overview);

        // Tapping a constant row switches to landscape and starts playback of the row's .h264
        // file.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        String path = camera.getPlaybackPath();
        assertTrue(path, path.endsWith(".h264"));
        SeekBar seek = land.findViewById(R.id.cam_container_seekbar);
        // After setProgress, the seek is sent by calling onStopTrackingTouch directly, as a
        // finished drag would. The wait then needs playback progress of 20 or more.
        seek.setProgress(20);
        land.onStopTrackingTouch(seek);
        until("playback from 0:20", () -> seek.getProgress() >= 20);
        // Play toggles: the first press clears the playback path, and the second restores the same
        // path. Button two then leaves playback for live video.
        land.findViewById(R.id.cam_container_play).performClick();
        assertNull(camera.getPlaybackPath());
        land.findViewById(R.id.cam_container_play).performClick();
        assertEquals(path, camera.getPlaybackPath());
        land.findViewById(R.id.cam_container_button_two).performClick();
        assertNull(camera.getPlaybackPath());
        assertTrue(camera.isStartVideo());

        // Write access is granted and the capture buffer registered before the download starts.
        // The saved video is judged by its size passing 3000 bytes.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream saved = savedVideo();
        menu(list, 0, 0);
        until("the download", () -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        until("the video saved", () -> saved.size() > 3000);

        // Deleting the first row must shrink the list by exactly one, measured against the count
        // taken before playback.
        confirmDelete(list);
        until("the row gone", () -> list.getAdapter().getItemCount() == count - 1);
    }

    @Test
    public void eventRecordingsOfTheAccountStreamDownloadAndDelete() throws Exception {
        List<org.robolectric.shadows.util.DataSource> asked = new java.util.ArrayList<>();
        // Records every data source handed to the media player and reports a 10000 ms duration
        // with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        CameraOverviewFragment overview = connected(1);
        RecyclerView list = rows(overview, 1);
        String archives = new String(get("/rest/api/v2.0/cp/videoArchives"));
        // Splitting on the text "accountDvrId":42 yields one more piece than there are matches,
        // hence the minus one. For example, three archives for camera 42 give four pieces, which
        // must mean three rows.
        assertEquals(archives.split("\"accountDvrId\":42").length - 1, list.getAdapter().getItemCount());

        android.securenet.com.snvideo.data.EventRemoteRecording first =
                ((android.securenet.com.snvideo.view.EventTabRecyclerAdapter) list.getAdapter()).getData().get(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        until("the stream", () -> !asked.isEmpty());
        // The player must be given the v2.1 file URL for the first row's id, with a Cookie header
        // carrying the session and ending in CRLF.
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(page.activity,
                Uri.parse(rest.baseUrl() + "/rest/api/v2.1/cp/videoArchive/" + first.mId + "/file"),
                java.util.Collections.singletonMap("Cookie", "JSESSIONID=" + session + "\r\n")), asked.get(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream saved = savedVideo();
        menu(list, 0, 0);
        until("the download", () -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        // The saved bytes must equal the server's file for that id, byte for byte.
        assertArrayEquals(get("/rest/api/v2.1/cp/videoArchive/" + first.mId + "/file"), saved.toByteArray());

        int count = list.getAdapter().getItemCount();
        confirmDelete(list);
        until("the row gone", () -> list.getAdapter().getItemCount() == count - 1);
        // The trailing comma in the search text keeps the deleted id 1 from matching a remaining
        // id such as 12.
        assertFalse(new String(get("/rest/api/v2.0/cp/videoArchives")).contains("\"id\":" + first.mId + ","));
    }

    @Test
    public void calendarReloadsTheConstantDayAndFiltersTheEvents() throws Exception {
        CameraOverviewFragment overview = connected(0);
        // Yesterday is taken from the real clock. With the time seek bar at 50, the checks below
        // expect exactly two rows, all from yesterday and all starting before 12:00.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        CalendarDialogFragment calendar = calendar(overview);
        ((MaterialCalendarView) calendar.getView().findViewById(R.id.calendar_calendar_view)).setSelectedDate(yesterday);
        ((SeekBar) calendar.getView().findViewById(R.id.calendar_time_seekbar)).setProgress(50);
        calendar.getView().findViewById(R.id.calendar_button_done).performClick();
        ConstantTabRecyclerAdapter constant = (ConstantTabRecyclerAdapter) rows(overview, 0).getAdapter();
        until("yesterday's morning", () -> constant.getItemCount() == 2);
        for (ConstantRemoteRecording recording : constant.getData()) {
            Calendar start = Calendar.getInstance();
            start.setTime(recording.getStartTime());
            assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
            assertTrue(start.get(Calendar.HOUR_OF_DAY) < 12);
        }

        ((ViewPager) overview.getView().findViewById(R.id.cam_overview_viewpager)).setCurrentItem(1);
        EventTabRecyclerAdapter events = (EventTabRecyclerAdapter) rows(overview, 1).getAdapter();
        until("the events", () -> events.getItemCount() > 0);
        EventRemoteRecording last = events.getData().get(events.getItemCount() - 1);
        Calendar day = Calendar.getInstance();
        day.setTime(last.mDate);
        calendar = calendar(overview);
        // The calendar must decorate that day, as one that has event recordings.
        assertTrue(calendar.shouldDecorate(CalendarDay.from(day)));
        ((MaterialCalendarView) calendar.getView().findViewById(R.id.calendar_calendar_view)).setSelectedDate(day);
        calendar.getView().findViewById(R.id.calendar_button_done).performClick();
        until("only that day's events", () -> events.getData().contains(last) && events.getData().stream()
                .allMatch(recording -> toCalendar(recording.mDate).get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)));
    }

    static Calendar toCalendar(java.util.Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    CalendarDialogFragment calendar(CameraOverviewFragment overview) throws Exception {
        // Opens the calendar dialog and waits until the fragment under its tag has a view and is
        // resumed, so its views can be set at once.
        overview.getView().findViewById(R.id.cam_overview_calendar_button).performClick();
        until("the calendar", () -> {
            Fragment f = page.activity.getSupportFragmentManager().findFragmentByTag(CalendarDialogFragment.TAG);
            return f != null && f.getView() != null && f.isResumed();
        });
        return (CalendarDialogFragment) page.activity.getSupportFragmentManager().findFragmentByTag(CalendarDialogFragment.TAG);
    }

    @Test
    public void landscapeControlsSnapshotListenAndTalkAfterTheirPermissions() throws Exception {
        CameraOverviewFragment overview = connected(0);
        CameraContainerLand land = land(overview);
        CamObj camera = camera(overview);
        // Read and write access are granted, and buffers are registered for image rows 1 to 19,
        // before the snapshot. Success is read both from the toast and from an insert into the
        // external images URI.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id = 1; id < 20; id++) {
            shadowOf(page.activity.getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), new ByteArrayOutputStream());
        }
        land.findViewById(R.id.cam_container_button_snap).performClick();
        until("the snapshot", () -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()));
        until("the picture", () -> shadowOf(page.activity.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));

        // Button one toggles listening: the first press starts the camera's audio, and the second
        // stops it.
        assertEquals(View.VISIBLE, land.findViewById(R.id.cam_container_button_one).getVisibility());
        land.findViewById(R.id.cam_container_button_one).performClick();
        assertTrue(camera.isStartAudio());
        land.findViewById(R.id.cam_container_button_one).performClick();
        assertFalse(camera.isStartAudio());

        // Button two shows the mic indicator. The first touch without RECORD_AUDIO must not start
        // talking but must request that permission. Once it is granted, a down touch starts
        // talking and an up touch stops it.
        land.findViewById(R.id.cam_container_button_two).performClick();
        View talk = land.findViewById(R.id.cam_container_mic_enabled_indicator);
        assertEquals(View.VISIBLE, talk.getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(camera.isTalking());
        assertTrue(java.util.Arrays.asList(shadowOf(page.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        grant(Manifest.permission.RECORD_AUDIO);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(camera.isTalking());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(camera.isTalking());
    }

    @Test
    public void settingsShowAboutSendImageSetDateTimeAndReboot() throws Exception {
        CameraOverviewFragment overview = connected(0);
        CamObj camera = camera(overview);
        // The options button opens the settings, whose first page shows the DID and a 1920x1080
        // resolution.
        land(overview).findViewById(R.id.cam_container_options).performClick();
        until("about", () -> page.activity.findViewById(R.id.video_settings_camera_did) != null);
        assertEquals("DID: " + DID, ((TextView) page.activity.findViewById(R.id.video_settings_camera_did)).getText().toString());
        assertEquals("Resolution: 1920x1080", ((TextView) page.activity.findViewById(R.id.video_settings_camera_res)).getText().toString());

        page.activity.findViewById(R.id.video_settings_radio_image).performClick();
        until("image", () -> page.activity.findViewById(R.id.video_settings_brightness_seekbar) != null);
        SeekBar brightness = page.activity.findViewById(R.id.video_settings_brightness_seekbar);
        // Brightness is sent on the seek bar's stop event, which the test fires itself through the
        // shadow's listener; flip and IR on are plain radio clicks. Two seconds later the camera's
        // parameters must read brightness 200, flip 1 and 1 for the first IR LED.
        brightness.setProgress(200);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        page.activity.findViewById(R.id.video_settings_radio_flip).performClick();
        page.activity.findViewById(R.id.video_settings_ir_radio_on).performClick();
        later(2);
        assertEquals(200, camera.getParamResponse().getnBright());
        assertEquals(1, camera.getParamResponse().getnFlip());
        assertEquals(1, camera.getParamResponse().getnIRLed()[0]);

        page.activity.findViewById(R.id.video_settings_radio_date_time).performClick();
        until("date and time", () -> page.activity.findViewById(R.id.video_settings_date_picker) != null);
        DatePicker date = page.activity.findViewById(R.id.video_settings_date_picker);
        page.await(null, 500);
        date.updateDate(2025, Calendar.JANUARY, 15);
        later(2);
        Calendar cameraDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The camera's date is its seconds-to-now value plus its time-zone value, read as GMT. For
        // example, midnight on 15 January 2025 UTC with a zone of 0 is 1736899200 seconds, which
        // gives year 2025 and day 15.
        cameraDate.setTimeInMillis((camera.getDateTimeResponse().getnSecToNow() + camera.getDateTimeResponse().getnSecTimeZone()) * 1000L);
        assertEquals(2025, cameraDate.get(Calendar.YEAR));
        assertEquals(15, cameraDate.get(Calendar.DAY_OF_MONTH));
        camera.setDateTime((int) (System.currentTimeMillis() / 1000), -1, 0, "", -1); // the camera is shared by the tests

        page.activity.findViewById(R.id.video_settings_radio_reboot).performClick();
        until("reboot", () -> page.activity.findViewById(R.id.video_settings_reboot_button) != null);
        // Reboot stops the video at once, and the wait then lasts until video is running again.
        page.activity.findViewById(R.id.video_settings_reboot_button).performClick();
        assertFalse(camera.isStartVideo());
        until("the camera back", camera::isStartVideo);
    }

    @Test
    public void soundWaveAnswersCheckForAWrongWifiPasswordAndOkForTheRightOne() throws Exception {
        // Location permissions, a connected SSID of home, and a single scan result for home at
        // 2437 MHz are set up before the form opens. The form must then prefill the SSID as home.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) page.activity.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.frequency = 2437;
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(home));
        // Every buffer the app plays through AudioTrack is passed to CamObj.listen with its sample
        // rate, so the simulated camera receives the sound wave.
        ShadowAudioTrack.OnAudioDataWrittenListener air = (track, data, format) -> CamObj.listen(data, format.getSampleRate());
        ShadowAudioTrack.addAudioDataListener(air);
        // the camera told a wrong password stays without Wi-Fi, and a second try with the right one finds it
        String[][] tries = {{"3", "wrong-1", "check"}, {"5", "secret-1", "ok"}};
        for (String[] attempt : tries) {
            // Each attempt posts soundWave under its own callback id without waiting for a reply,
            // then fills in the password and plays the sound.
            page.post("{\"type\":\"message\",\"callbackId\":\"" + attempt[0] + "\",\"pluginId\":\"NorviBex\",\"methodName\":\"soundWave\",\"options\":{\"cameraDID\":\"SNP-100002-FGHIJ\"}}", null, 500);
            until("the Wi-Fi form", () -> page.screen().equals(VideoDialogFragment.class.getName()));
            assertEquals("home", ((EditText) page.activity.findViewById(R.id.video_dialog_ssid)).getText().toString());
            ((EditText) page.activity.findViewById(R.id.video_dialog_pass)).setText(attempt[1]);
            page.activity.findViewById(R.id.video_dialog_play_sound).performClick();
            until("the progress", () -> page.screen().equals(VideoDialogProgressFragment.class.getName()));
            // A scan-results broadcast is sent while the progress screen shows.
            page.activity.sendBroadcast(new android.content.Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            if (attempt[2].equals("ok")) { // the user leaves the app while the camera joins
                page.controller.pause().stop().saveInstanceState(new android.os.Bundle());
            }
            // The last reply on the attempt's id must hold the expected value, check for the wrong
            // password and ok for the right one, within 20 seconds.
            List<String> replies = page.await(attempt[0], 20000);
            assertTrue(replies.toString(), replies.get(replies.size() - 1).contains("\"value\":\"" + attempt[2] + "\""));
            until("the web view", () -> page.screen().equals(page.activity.getClass().getName()));
        }
        ShadowAudioTrack.removeAudioDataListener(air);
    }

    @Test
    public void aScanThatComesInAsTheAppIsLeftIsDropped() throws Exception {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) page.activity.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        // With empty scan results, the SSID is typed in by hand below.
        shadowOf(wifi).setScanResults(java.util.Collections.emptyList());
        page.post("{\"type\":\"message\",\"callbackId\":\"6\",\"pluginId\":\"NorviBex\",\"methodName\":\"soundWave\",\"options\":{\"cameraDID\":\"SNP-100002-FGHIJ\"}}", null, 500);
        until("the Wi-Fi form", () -> page.screen().equals(VideoDialogFragment.class.getName()));
        ((EditText) page.activity.findViewById(R.id.video_dialog_ssid)).setText("home");
        ((EditText) page.activity.findViewById(R.id.video_dialog_pass)).setText("secret-1");
        page.activity.findViewById(R.id.video_dialog_play_sound).performClick();
        until("the progress", () -> page.screen().equals(VideoDialogProgressFragment.class.getName()));
        // the scan's results reach the progress, and the app is left before the work they start has run
        for (ShadowApplication.Wrapper receiver : shadowOf(page.activity.getApplication()).getRegisteredReceivers()) {
            // Only receivers of the progress fragment's WiFiReceiver type are called, directly and
            // in the same call stack.
            if (receiver.broadcastReceiver instanceof VideoDialogProgressFragment.WiFiReceiver) {
                receiver.broadcastReceiver.onReceive(receiver.context, new android.content.Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
        }
        // The activity is destroyed before the main looper has run the work that onReceive queued.
        // The final idle then runs that work, and the test passes as long as nothing throws.
        page.controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void closingTheSoundWaveFormAnswersCancel() throws Exception {
        page.post("{\"type\":\"message\",\"callbackId\":\"4\",\"pluginId\":\"NorviBex\",\"methodName\":\"soundWave\",\"options\":{\"cameraDID\":\"SNP-100002-FGHIJ\"}}", null, 500);
        until("the Wi-Fi form", () -> page.screen().equals(VideoDialogFragment.class.getName()));
        // Closing the form must answer callback id 4 with cancel and return to the web page's
        // activity.
        page.activity.findViewById(R.id.video_dialog_close).performClick();
        List<String> replies = page.await("4", 10000);
        assertTrue(replies.toString(), replies.get(replies.size() - 1).contains("\"value\":\"cancel\""));
        until("the web view", () -> page.screen().equals(page.activity.getClass().getName()));
    }

    @Test
    public void cordovaCameraOnOpensTheOverview() throws Exception {
        // In the cordova form, the arguments travel as a JSON array string inside actionArgs: DID,
        // user, password, name, camera id, account id, session and base URL. The ids are strings
        // here, while cameraOnOptions sends them as numbers.
        List<String> replies = page.post("{\"type\":\"cordova\",\"callbackId\":\"NorviBex1\",\"service\":\"NorviBex\",\"action\":\"cameraOn\",\"actionArgs\":\"[\\\""
                + DID + "\\\",\\\"admin\\\",\\\"123456\\\",\\\"Porch\\\",\\\"42\\\",\\\"1001\\\",\\\"" + session + "\\\",\\\"" + rest.baseUrl() + "\\\"]\"}", "NorviBex1", 15000);
        // A cordova reply is a cordova.callbackFromNative call on the same callback id, with true
        // for success.
        assertTrue(replies.toString(), replies.get(replies.size() - 1).contains("cordova.callbackFromNative('NorviBex1',true"));
        until("the overview", () -> page.screen().equals(CameraOverviewFragment.class.getName()));
    }

    @Test
    public void cordovaOpenAppOpensAnInstalledAppOrAnswersTheError() throws Exception {
        // The app's own package must launch. The unknown package no.such.app must answer with the
        // unsuccessful text instead.
        List<String> replies = page.post("{\"type\":\"cordova\",\"callbackId\":\"NorviBex2\",\"service\":\"NorviBex\",\"action\":\"openApp\",\"actionArgs\":\"[\\\""
                + page.activity.getPackageName() + "\\\"]\"}", "NorviBex2", 15000);
        assertTrue(replies.toString(), replies.get(replies.size() - 1).contains("launch intent successful"));
        replies = page.post("{\"type\":\"cordova\",\"callbackId\":\"NorviBex3\",\"service\":\"NorviBex\",\"action\":\"openApp\",\"actionArgs\":\"[\\\"no.such.app\\\"]\"}", "NorviBex3", 15000);
        assertTrue(replies.toString(), replies.get(replies.size() - 1).contains("launch intent unsuccessful"));
    }

    @Test
    public void aDownloadKeepsThePayloadsOfItsChunksAndDropsOnePastItsTotal() throws Exception {
        CameraOverviewFragment overview = connected(0);
        ConstantCameraTabFragment tab = null;
        // The last ConstantCameraTabFragment among the overview's children receives the chunks; a
        // tab left null would throw at the first call.
        for (Fragment f : overview.getChildFragmentManager().getFragments()) {
            tab = f instanceof ConstantCameraTabFragment ? (ConstantCameraTabFragment) f : tab;
        }
        ByteArrayOutputStream saved = savedVideo();
        byte[] video = new byte[1000];
        for (int i = 0; i < video.length; i++) {
            // Byte i holds i*7 cut to 8 bits, so byte 40 holds 280 - 256 = 24. A slice written at
            // the wrong offset therefore fails the final comparison.
            video[i] = (byte) (i * 7);
        }
        // Neither the 10-byte buffer nor the 700-byte chunk, which would bring the 400 bytes
        // already received to 1100, past the 1000 passed to pack, may leave anything saved.
        tab.onDownloadRemoteRecFileReceived(new byte[10]);
        tab.onDownloadRemoteRecFileReceived(com.p2p.STREAM_HEAD.pack(0, 1000, video, 0, 400));
        tab.onDownloadRemoteRecFileReceived(com.p2p.STREAM_HEAD.pack(0, 1000, new byte[700], 0, 700));
        assertEquals(0, saved.size());
        // Three chunks of 400, 400 and 200 bytes then add up to exactly 1000, and the saved file
        // must equal the whole video, byte for byte.
        tab.onDownloadRemoteRecFileReceived(com.p2p.STREAM_HEAD.pack(0, 1000, video, 0, 400));
        tab.onDownloadRemoteRecFileReceived(com.p2p.STREAM_HEAD.pack(0, 1000, video, 400, 400));
        tab.onDownloadRemoteRecFileReceived(com.p2p.STREAM_HEAD.pack(0, 1000, video, 800, 200));
        assertArrayEquals(video, saved.toByteArray());
    }
}
