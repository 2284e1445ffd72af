/*
 * Shows the camera reset guide and, on Next, opens the Wi-Fi setup screen for the camera being
 * paired, carrying its show_did preference along; subclasses choose which Wi-Fi screen follows by
 * overriding configWifiActivity, as DoorbellResetCameraActivity does.
 */
package com.syvolin.bindcamera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.bindcamera.R;

/**
 * Guides a camera reset (INTENT_FROM 1: after a wrong device type); Next starts the Wi-Fi step.
 */
@Route(path = YiCameraSdk.AROUTE_PATH_BIND)
public class ResetCameraActivity extends CameraConnectionRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide);
        setTitle(R.string.system_reset);
        ((ImageView) findView(R.id.ivGuide)).setImageResource(R.drawable.camera_reset_g1);
        ((TextView) findView(R.id.tvGuide)).setText(getIntent().getIntExtra("INTENT_FROM", 0) == 1
                ? R.string.pairing_reset_deviceType : R.string.pairing_reset_hint);
        // The target comes from configWifiActivity rather than a fixed class, so the doorbell
        // reset guide reuses this screen and lands on the doorbell's Wi-Fi step.
        findView(R.id.btn_next).setOnClickListener(v -> {
            Intent intent = new Intent(this, configWifiActivity());
            // The camera id is read from preferences at click time and handed on as the show_did
            // extra.
            intent.putExtra("show_did", PreferenceUtil.getInstance().getString("show_did"));
            startActivity(intent);
            // Finishing drops the guide from the back stack, so Back from the Wi-Fi step skips it.
            finish();
        });
    }

    /** The Wi-Fi step that follows the reset. */
    protected Class<?> configWifiActivity() {
        return ConfigWifiActivity.class;
    }
}
