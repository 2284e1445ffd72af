/*
 * INTERIM (issue 4): lets the player compile until the cloud issue (9) lands its
 * com.syvolin.cloud.newCloud.fragment.CloudVideoFragment; delete this file then. Empty panel.
 */
package com.syvolin.cloud.newCloud.fragment;

import com.syvolin.base.ui.BaseFragment;

public class CloudVideoFragment extends BaseFragment {
    public static CloudVideoFragment newInstance(String uid, String from) {
        return new CloudVideoFragment();
    }

    public static CloudVideoFragment newInstance(String uid, String from, long seekTime) {
        return new CloudVideoFragment();
    }

    public void resume() {
    }
}
