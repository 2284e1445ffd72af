/*
 * Marks the row for the resolution passed in as "ResolutionID" and returns the tapped row's number
 * with RESULT_OK.
 */
package com.syvolin.player.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.player.R;

/**
 * Picks the camera's resolution: high (1), super (2) or super 1080 (3). The choice goes back as
 * "ResolutionID"; the settings screen sends it to the camera.
 */
public class CameraResolutionActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_resolution);
        setTitle(R.string.resolution_title);
        // -1 matches no row, so nothing is marked when the extra is missing.
        int resolution = getIntent().getIntExtra("ResolutionID", -1);
        int[] rows = {R.id.rlResolutionHigh, R.id.rlResolutionSuper, R.id.rlResolutionSuper1080};
        for (int i = 0; i < rows.length; i++) {
            View row = findView(rows[i]);
            // Row i stands for resolution i + 1: high is 1, super is 2, super 1080 is 3.
            row.setSelected(resolution == i + 1);
            row.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the first two rows maps to 3. Only the three rows get this listener.
        int resolution = id == R.id.rlResolutionHigh ? 1 : id == R.id.rlResolutionSuper ? 2 : 3;
        setResult(Activity.RESULT_OK, new Intent().putExtra("ResolutionID", resolution));
        finish();
    }
}
