/*
 * Shows a fixed guide image with either the wrong-password advice or the manual update text, and
 * on Next opens ConfigWifiActivity and finishes itself.
 */
package com.syvolin.bindcamera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.yicamerasdkcore.bindcamera.R;

/**
 * What to do about a pairing problem (diagnosisType "1": a wrong Wi-Fi password); Next goes back to
 * the Wi-Fi step.
 */
public class ProposalSolutionActivity extends CameraConnectionRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide);
        setTitle(R.string.pairing_solution_title);
        ((ImageView) findView(R.id.ivGuide)).setImageResource(R.drawable.img_connection_wifi_g1);
        ((TextView) findView(R.id.tvGuide)).setText("1".equals(getIntent().getStringExtra("diagnosisType"))
                ? R.string.pairing_solution_wifiPassword : R.string.pairing_update_manual);
        findView(R.id.btn_next).setOnClickListener(v -> {
            // No extras are passed to the Wi-Fi step; finishing removes this screen from the back
            // stack.
            startActivity(new Intent(this, ConfigWifiActivity.class));
            finish();
        });
    }
}
