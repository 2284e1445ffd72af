/*
 * INTERIM (issue 4): lets the player compile until the settings issue (6) lands its
 * com.syvolin.player.CameraSettingFragment; delete this file then. Empty screen.
 */
package com.syvolin.player;

import androidx.fragment.app.Fragment;

public class CameraSettingFragment extends Fragment {
    public static CameraSettingFragment newInstance(String uid) {
        return new CameraSettingFragment();
    }

    public static CameraSettingFragment newInstance(String uid, int fragmentType) {
        return new CameraSettingFragment();
    }

    public void resume() {
    }
}
