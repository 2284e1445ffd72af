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
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;

import java.util.List;
import java.util.function.BooleanSupplier;

import securenet.SecureNetServer;

/** The NorviBex jobs, from the page's bridge message through the screens, on the simulated camera and the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NorviBexTest {
    static final String DID = "SNP-100001-ABCDE";
    static SecureNetServer rest;
    PageBridge page;
    String session;

    @BeforeClass
    public static void startServer() throws Exception {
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

    void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            page.await(null, 50);
        }
    }

    String cameraOnOptions(String did) {
        return "{\"cameraDID\":\"" + did + "\",\"cameraUsername\":\"admin\",\"cameraPassword\":\"123456\",\"cameraName\":\"Porch\","
                + "\"cameraID\":42,\"accountID\":1001,\"jSessionID\":\"" + session + "\",\"baseAPIURL\":\"" + rest.baseUrl() + "\"}";
    }

    CameraOverviewFragment cameraOn(String did) throws Exception {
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
        until("a frame", () -> feed.getDrawable() != null && feed.getVisibility() == View.VISIBLE);
        TextView date = root.findViewById(R.id.cam_overview_date);
        until("the clock", () -> date.getText().length() > 0);
        TabLayout tabs = root.findViewById(R.id.cam_overview_tab_layout);
        assertEquals("Constant", tabs.getTabAt(0).getText().toString());
        assertEquals("Events", tabs.getTabAt(1).getText().toString());
    }

    void grant(String... permissions) {
        shadowOf(page.activity.getApplication()).grantPermissions(permissions);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The overview on the camera, connected, with the rows of the given tab loaded. */
    CameraOverviewFragment connected(int tab) throws Exception {
        CameraOverviewFragment overview = cameraOn(DID);
        TouchedView feed = overview.getView().findViewById(R.id.cam_overview_camera_feed);
        until("a frame", () -> feed.getDrawable() != null);
        ((ViewPager) overview.getView().findViewById(R.id.cam_overview_viewpager)).setCurrentItem(tab);
        until("the rows", () -> rows(overview, tab).getChildCount() > 0);
        return overview;
    }

    RecyclerView rows(CameraOverviewFragment overview, int tab) {
        for (Fragment f : overview.getChildFragmentManager().getFragments()) {
            if ((tab == 0) == (f instanceof ConstantCameraTabFragment) && f.getView() != null) {
                return f.getView().findViewById(R.id.camera_tab_recycler_view);
            }
        }
        return overview.getView().findViewById(R.id.cam_overview_viewpager);
    }

    void menu(RecyclerView list, int row, int item) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.camera_tab_list_item_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        popup.dismiss();
    }

    void confirmDelete(RecyclerView list) throws Exception {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        menu(list, 0, 1);
        until("the confirmation", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    CamObj camera(CameraOverviewFragment overview) throws Exception {
        return ((P2PCameraManager) field(overview, "mCameraManager")).mCamObjs[0];
    }

    CameraContainerLand land(CameraOverviewFragment overview) throws Exception {
        return (CameraContainerLand) field(overview, "mCamContainer");
    }

    ByteArrayOutputStream savedVideo() {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        for (int id = 1; id < 20; id++) { // the ids the resolver gives inserted rows
            shadowOf(page.activity.getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "" + id), saved);
        }
        return saved;
    }

    byte[] get(String path) throws Exception {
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

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        String path = camera.getPlaybackPath();
        assertTrue(path, path.endsWith(".h264"));
        SeekBar seek = land.findViewById(R.id.cam_container_seekbar);
        seek.setProgress(20);
        land.onStopTrackingTouch(seek);
        until("playback from 0:20", () -> seek.getProgress() >= 20);
        land.findViewById(R.id.cam_container_play).performClick();
        assertNull(camera.getPlaybackPath());
        land.findViewById(R.id.cam_container_play).performClick();
        assertEquals(path, camera.getPlaybackPath());
        land.findViewById(R.id.cam_container_button_two).performClick();
        assertNull(camera.getPlaybackPath());
        assertTrue(camera.isStartVideo());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream saved = savedVideo();
        menu(list, 0, 0);
        until("the download", () -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        until("the video saved", () -> saved.size() > 3000);

        confirmDelete(list);
        until("the row gone", () -> list.getAdapter().getItemCount() == count - 1);
    }

    @Test
    public void eventRecordingsOfTheAccountStreamDownloadAndDelete() throws Exception {
        List<org.robolectric.shadows.util.DataSource> asked = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        CameraOverviewFragment overview = connected(1);
        RecyclerView list = rows(overview, 1);
        String archives = new String(get("/rest/api/v2.0/cp/videoArchives"));
        assertEquals(archives.split("\"accountDvrId\":42").length - 1, list.getAdapter().getItemCount());

        android.securenet.com.snvideo.data.EventRemoteRecording first =
                ((android.securenet.com.snvideo.view.EventTabRecyclerAdapter) list.getAdapter()).getData().get(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        until("the stream", () -> !asked.isEmpty());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(page.activity,
                Uri.parse(rest.baseUrl() + "/rest/api/v2.1/cp/videoArchive/" + first.mId + "/file"),
                java.util.Collections.singletonMap("Cookie", "JSESSIONID=" + session + "\r\n")), asked.get(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream saved = savedVideo();
        menu(list, 0, 0);
        until("the download", () -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(get("/rest/api/v2.1/cp/videoArchive/" + first.mId + "/file"), saved.toByteArray());

        int count = list.getAdapter().getItemCount();
        confirmDelete(list);
        until("the row gone", () -> list.getAdapter().getItemCount() == count - 1);
        assertFalse(new String(get("/rest/api/v2.0/cp/videoArchives")).contains("\"id\":" + first.mId + ","));
    }
}
