package com.fenbedor.norvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.samplesep2p_appsdk.TouchedView;
import com.fenbedor.smartlink6production.PageBridge;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
