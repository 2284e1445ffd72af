package com.syvolin.player.setting;

import static com.fenbedor.smartlink6production.PageBridge.await;
import static com.fenbedor.smartlink6production.PageBridge.idle;
import static com.syvolin.player.setting.CameraSettingsTest.answer;
import static com.syvolin.player.setting.CameraSettingsTest.openSettings;
import static com.syvolin.player.setting.CameraSettingsTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.base.bean.DeviceUpdateInfo;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.camera.sdk.SimulatedCamera;
import com.syvolin.cloud.event.DeviceSettingsEvent;
import com.syvolin.player.StartCameraPlayerFragment;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AppDataBase;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The settings' rows that the cloud keeps: time zone, firmware, name; the user signed in to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsCloudTest {
    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        SignedIn.startCloud();
        page = PageBridge.start();
        // the page signs in and fetches the user's cameras
        SignedIn.signIn(page);
    }

    private static String subtitle(CameraSettingBaseActivity settings, int row) {
        return ((LabelLayout) settings.findViewById(row)).getSubtitleView().getText().toString();
    }

    @Test
    public void thePlayerOpensTheSettingsWhenTheCameraAsksAndGetsThemBackClosed() throws Exception {
        page.post("{\"type\":\"message\",\"callbackId\":\"4\",\"pluginId\":\"YiVideoStream\",\"methodName\":\"cameraOn\","
                + "\"options\":{\"cameraDID\":\"" + SignedIn.CAMERA + "\"}}", "4", 15000);
        idle();
        RxBus.getDefault().post(new DeviceSettingsEvent(true, false));
        idle();
        Intent opened = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraSettingBaseActivity.class.getName(), opened.getComponent().getClassName());
        CameraSettingBaseActivity settings = start(opened, CameraSettingBaseActivity.class);
        settings.onBackPressed();
        shadowOf(page.activity).receiveResult(opened, shadowOf(settings).getResultCode(), null);
        idle();
        assertEquals(StartCameraPlayerFragment.class.getName(), page.screen());
        assertEquals(1, page.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void timeZoneGoesToTheCloudTheCameraAndTheStore() throws Exception {
        CameraSettingBaseActivity settings = openSettings(page, SignedIn.CAMERA);
        await(() -> "UTC+01:00,Berlin".equals(subtitle(settings, R.id.llTimeZone)));
        int syncs = SimulatedCamera.find(SignedIn.CAMERA).setting("sync_count", 0);
        settings.findViewById(R.id.llTimeZone).performClick();
        CameraTimeZoneActivity zones = start(shadowOf(settings).peekNextStartedActivity(), CameraTimeZoneActivity.class);
        ListView list = zones.findViewById(R.id.lvTimeZone);
        list.performItemClick(null, 6, 6);
        answer(settings, zones);
        await(() -> settings.getString(R.string.timezone_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asia/Tokyo", SignedIn.cloud.device(SignedIn.CAMERA).get("timezone").getAsString());
        assertEquals("UTC+09:00,Tokyo", subtitle(settings, R.id.llTimeZone));
        await(() -> SimulatedCamera.find(SignedIn.CAMERA).setting("sync_count", 0) == syncs + 1);
        assertEquals("Asia/Tokyo", AppDataBase.getInstance().getAllDevices().blockingGet().stream()
                .filter(d -> d.UID.equals(SignedIn.CAMERA)).findFirst().get().timeZone);
    }

    @Test
    public void aNewerFirmwareIsOfferedAndTheCameraRunsIt() throws Exception {
        CameraSettingBaseActivity settings = openSettings(page, SignedIn.CAMERA);
        TextView mark = (TextView) ((LabelLayout) settings.findViewById(R.id.llVersion)).getDescriptionView();
        await(() -> mark.getBackground() != null);
        settings.findViewById(R.id.llVersion).performClick();
        CameraUpgradeActivity upgrade = start(shadowOf(settings).peekNextStartedActivity(), CameraUpgradeActivity.class);
        DeviceUpdateInfo info = upgrade.getIntent().getParcelableExtra("CAMERA_UPDATE_INFO_PARCELABLE");
        assertEquals("9.0.40.01_202305", info.mNewVersion);
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        await(() -> "9.0.40.01_202305".equals(SimulatedCamera.find(SignedIn.CAMERA).firmwareVersion));
    }

    @Test
    public void aPickedNameIsSavedInTheCloud() throws Exception {
        CameraSettingBaseActivity settings = openSettings(page, SignedIn.CAMERA);
        settings.findViewById(R.id.llCameraName).performClick();
        CameraChangeNameActivity rename = start(shadowOf(settings).peekNextStartedActivity(), CameraChangeNameActivity.class);
        ((RecyclerView) rename.findViewById(R.id.rvCameraNames)).getChildAt(1).performClick();
        rename.findViewById(R.id.btnSave).performClick();
        await(rename::isFinishing);
        assertEquals("Bedroom", SignedIn.cloud.device(SignedIn.CAMERA).get("name").getAsString());
    }
}
