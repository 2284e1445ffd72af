/*
 * Hosts the cruise settings screen for one camera: it reads the "uid" extra, sets the title, and
 * places a CruiseSettingFragment built for that uid into the fragment container, closing at once
 * when the uid is null or empty.
 */
package com.syvolin.player.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.player.R;

public class CruiseSettingActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cruise_setting);
        String uid = getIntent().getStringExtra("uid");
        setTitle(R.string.camera_cruise_setting_start);
        if (!TextUtils.isEmpty(uid)) {
            CruiseSettingFragment fragment = CruiseSettingFragment.newInstance(uid);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        } else {
            finish();
        }
    }
}
