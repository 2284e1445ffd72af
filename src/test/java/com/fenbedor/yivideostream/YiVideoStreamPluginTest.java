package com.fenbedor.yivideostream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.bindcamera.OpenDeviceBindFragment;
import com.syvolin.player.OpenDoorbellTalkFragment;
import com.syvolin.player.StartCameraPlayerFragment;
import com.syvolin.player.setting.CameraSettingBaseActivity;
import com.syvolin.yicamerasdkcore.AppDataBase;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.SignedIn;
import com.syvolin.yicamerasdkcore.YiCameraSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;

/** The YiVideoStream plugins' own jobs, each from the message the page posts to the bridge, on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YiVideoStreamPluginTest {
    private PageBridge page;

    @Before
    public void start() throws Exception {
        SignedIn.startCloud();
        // Cleared before the start below, so loadSetsTheSdkUp sees the flag set by this load and
        // not by an earlier one.
        YiCameraSdk.inited = false;
        page = PageBridge.start();
    }

    /** Posts a call of the Capacitor plugin and returns the bridge's last reply. */
    private String call(String id, String method, String options) throws Exception {
        // options is spliced in unescaped, so callers pass ready JSON pairs such as
        // "cameraDID":"...".
        List<String> replies = page.post("{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"YiVideoStream\",\"methodName\":\""
                + method + "\",\"options\":{" + options + "}}", id, 15000);
        // An empty string when no script came back, so the callers' contains checks fail rather
        // than throw.
        return replies.isEmpty() ? "" : replies.get(replies.size() - 1);
    }

    private String login(String openId, String token) throws Exception {
        return call("1", "login", "\"openID\":\"" + openId + "\",\"token\":\"" + token + "\"");
    }

    @Test
    public void loadSetsTheSdkUp() {
        assertTrue(YiCameraSdk.inited);
        assertNotNull(PreferenceUtil.getInstance());
        assertNotNull(AppDataBase.getInstance());
        Object plugin = page.activity.getBridge().getPlugin("YiVideoStream").getInstance();
        // The one plugin instance is registered as both SDK listeners.
        assertSame(plugin, YiCameraSdk.mOnFragmentBackBtnListener);
        assertSame(plugin, YiCameraSdk.mOnUserVerifyListener);
    }

    @Test
    public void loginResolvesForAUserTheCloudHoldsAndRejectsWithTheCodeForOneItDoesnt() throws Exception {
        assertTrue(login(SignedIn.OPEN_ID, SignedIn.TOKEN).contains("\"success\":true"));
        String refused = login("yi-user-9999", "tk-none");
        // The reply carries the code as a string, 40100 for this unknown user.
        assertTrue(refused, refused.contains("\"success\":false") && refused.contains("\"code\":\"40100\""));
        // the refused login leaves the plugin logged out
        assertTrue(call("2", "openSettings", "\"cameraDID\":\"" + SignedIn.CAMERA + "\"").contains("\"success\":false"));
    }

    /** Posts a call of the Cordova plugin, its arguments as a JSON array's items, and returns the bridge's replies. */
    private List<String> cordova(String id, String action, String args, long timeoutMillis) throws Exception {
        // Each quote in args is escaped, so args "a",false becomes actionArgs "[\"a\",false]", a
        // string holding a JSON array.
        return page.post("{\"type\":\"cordova\",\"callbackId\":\"" + id + "\",\"service\":\"YiVideoStream\",\"action\":\"" + action + "\","
                + "\"actionArgs\":\"[" + args.replace("\"", "\\\"") + "]\"}", id, timeoutMillis);
    }

    @Test
    public void cordovaLoginIsAnsweredAndSoIsTheCapacitorOneAfterIt() throws Exception {
        List<String> replies = cordova("YiVideoStream1", "login", "\"" + SignedIn.OPEN_ID + "\",\"" + SignedIn.TOKEN + "\"", 15000);
        String reply = replies.get(replies.size() - 1);
        // Cordova replies name the callback in single quotes, which is how PageBridge's names
        // matches them.
        assertTrue(reply, reply.contains("'YiVideoStream1',true,1"));
        assertTrue(login(SignedIn.OPEN_ID, SignedIn.TOKEN).contains("\"success\":true"));
    }

    @Test
    public void cordovaCallsOpenTheSameScreens() throws Exception {
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // These two calls run first, so the device calls below have a signed-in user and a loaded
        // device list.
        cordova("YiVideoStream1", "login", "\"" + SignedIn.OPEN_ID + "\",\"" + SignedIn.TOKEN + "\"", 15000);
        cordova("YiVideoStream2", "refreshDevices", "", 15000);
        // Each row is the action, its arguments inside the array, and the screen class it must
        // open.
        String[][] screens = {
                {"cameraOn", "\"" + SignedIn.CAMERA + "\",false", StartCameraPlayerFragment.class.getName()},
                {"openSettings", "\"" + SignedIn.CAMERA + "\"", CameraSettingBaseActivity.class.getName()},
                {"doorbellCall", "\"" + SignedIn.DOORBELL + "\"", OpenDoorbellTalkFragment.class.getName()},
                {"bindDevice", "", OpenDeviceBindFragment.class.getName()}};
        for (String[] screen : screens) {
            // the plugin answers these only on failure
            cordova("YiVideoStream" + screen[0], screen[0], screen[1], 500);
            assertEquals(screen[0], screen[2], page.screen());
        }
    }

    @Test
    public void refreshDevicesBringsTheUsersCamerasOnlyWhenSignedIn() throws Exception {
        // Cleared first, so the null below shows that a signed-out refresh fills nothing even
        // though it succeeds.
        YiVideoStreamPlugin.deviceInfos = null;
        assertTrue(call("2", "refreshDevices", "").contains("\"success\":true"));
        assertNull(YiVideoStreamPlugin.deviceInfos);

        login(SignedIn.OPEN_ID, SignedIn.TOKEN);
        assertTrue(call("3", "refreshDevices", "").contains("\"success\":true"));
        assertEquals(4, YiVideoStreamPlugin.deviceInfos.size());
        assertEquals("Living room", DevicesManager.findDeviceByUID(SignedIn.CAMERA).nickName);
        assertEquals(4, AppDataBase.getInstance().getAllDevices().blockingGet().size());
    }

    @Test
    public void getPreviewGivesTheLastSnapshotAsBase64PngAndRejectsAnUnknownCameraOrAMissingFile() throws Exception {
        login(SignedIn.OPEN_ID, SignedIn.TOKEN);
        call("2", "refreshDevices", "");
        assertTrue(call("3", "getPreview", "\"cameraDID\":\"TNPUSAC-999999-NONEE\"").contains("Not found the camera"));
        File snapshot = new File(DevicesManager.findDeviceByUID(SignedIn.CAMERA).getLastDeviceSnapPath(page.activity));
        // Deleting the camera's snapshot path makes the next call hit the missing-file case.
        snapshot.delete();
        String missing = call("4", "getPreview", "\"cameraDID\":\"" + SignedIn.CAMERA + "\"");
        assertTrue(missing, missing.contains("\"success\":false") && missing.contains("Not found the last frame"));

        // The parent folder may not exist after a fresh start, hence mkdirs.
        snapshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            // A 4×3 JPEG is stored, so a PNG coming back at the same size shows that the plugin
            // converts the last frame.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String preview = call("5", "getPreview", "\"cameraDID\":\"" + SignedIn.CAMERA + "\"");
        // The regex pulls bs64data out of the reply, and the escaped line breaks, two characters
        // each in the script, are removed before the MIME decoder reads it.
        byte[] png = Base64.getMimeDecoder().decode(preview.replaceAll("(?s).*\"bs64data\":\"([^\"]*)\".*", "$1").replace("\\n", ""));
        // Bytes 1 to 3 of every PNG signature spell PNG.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }

    @Test
    public void theBackButtonPopsTheScreenItNames() throws Exception {
        login(SignedIn.OPEN_ID, SignedIn.TOKEN);
        call("2", "openSettings", "\"cameraDID\":\"" + SignedIn.CAMERA + "\"");
        // openSettings leaves exactly one back-stack entry.
        assertEquals(1, page.activity.getSupportFragmentManager().getBackStackEntryCount());
        // Naming the play fragment pops nothing while the settings screen is on top; naming the
        // settings one pops it.
        YiCameraSdk.mOnFragmentBackBtnListener.OnFragmentBackBtn(YiCameraSdk.CAMERA_PLAY_FRAGMENT);
        // The pop is posted to the main looper, so it runs only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.activity.getSupportFragmentManager().getBackStackEntryCount());
        YiCameraSdk.mOnFragmentBackBtnListener.OnFragmentBackBtn(YiCameraSdk.CAMERA_SETTINGS_FRAGMENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page.activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
