package com.syvolin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenbedor.smartlink6production.PageBridge;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DoorbellCallTest {
    static final String DOORBELL = "TNPUSAC-100002-CAMBB";

    private PageBridge page;
    private final AtomicReference<String> answer = new AtomicReference<>();

    @Before
    public void signIn() {
        page = PageBridge.start();
        Application app = RuntimeEnvironment.getApplication();
        YiCameraSdk.URL = YiCameraSdk.RELEASE_URL = "http://127.0.0.1:9/";
        YiCameraSdk.init(app, "app-id");
        YiCameraSdk.setUserInfo("yi-user-1001", "tk-1001-a8f3c2");
        DeviceInfo doorbell = new DeviceInfo();
        doorbell.UID = DOORBELL;
        doorbell.nickName = "Front door";
        doorbell.viewPassword = "Zr41vNw8";
        doorbell.model = "y501c";
        DevicesManager.putDevice(doorbell);
    }

    /** What the plugin's doorbellCall does on the main thread. */
    private void doorbellCall(String uid) {
        YiCameraSdk.setOnFragmentBackBtnListener(type -> page.activity.getSupportFragmentManager().popBackStack("OpenDoorbellTalkFragment", 1));
        page.activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, OpenDoorbellTalkFragment.newInstance(uid, (ok, reason) -> answer.set(ok + " " + reason)))
                .addToBackStack("OpenDoorbellTalkFragment").commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCallScreenOpensAgain() {
        theCallScreenOpens();
    }

    @Test
    public void theCallScreenOpens() {
        doorbellCall(DOORBELL);
        assertEquals("true ", answer.get());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(DoorbellTalkActivity.class.getName(), intent.getComponent().getClassName());
    }
}
