/*
 * Shows the camera's firmware version from the update info passed in. When that info says an
 * update is needed, it also shows the new version, its notes and an upgrade button. The button
 * sends the new version and the download path to the camera. On success, the reported version
 * replaces the current one, the update flag clears and the screen redraws without the button; on
 * failure, the button stays for another try.
 */
package com.syvolin.player.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvolin.base.bean.DeviceUpdateInfo;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;

/**
 * The camera's firmware: its version and, when the firmware server has a newer one
 * ("CAMERA_UPDATE_INFO_PARCELABLE"), that version's notes and the upgrade, which the camera runs
 * from the download path.
 */
public class CameraUpgradeActivity extends SimpleBarRootActivity {
    private DeviceUpdateInfo mDeviceUpdateInfo;
    private AntsCamera mAntsCamera;
    private TextView tvCurrentVersion;
    private TextView tvNewVersion;
    private View btnUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_upgrade);
        setTitle(R.string.update_title);
        // This extra is required, because showVersions reads it straight away in onCreate.
        mDeviceUpdateInfo = getIntent().getParcelableExtra("CAMERA_UPDATE_INFO_PARCELABLE");
        // The uid extra must name a known device, since the lookup result is used at once.
        mAntsCamera = AntsCameraManagerProxy.getAntsCamera(this,
                DevicesManager.findDeviceByUID(getIntent().getStringExtra("uid")).toP2PDevice());
        tvCurrentVersion = findView(R.id.tvCurrentVersion);
        tvNewVersion = findView(R.id.tvNewVersion);
        btnUpgrade = findView(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(this);
        showVersions(mDeviceUpdateInfo.nCurrentVersion);
    }

    /**
     * The version shown is passed in, while the update flag and notes come from mDeviceUpdateInfo,
     * so the flag must be current before this call.
     */
    private void showVersions(String currentVersion) {
        tvCurrentVersion.setText(String.format(getString(R.string.update_currentVersion02), currentVersion));
        if (mDeviceUpdateInfo.mNeedUpdate) {
            tvNewVersion.setText(String.format(getString(R.string.update_newVersion), mDeviceUpdateInfo.mNewVersion, mDeviceUpdateInfo.mNewMessage));
            btnUpgrade.setVisibility(View.VISIBLE);
        } else {
            tvNewVersion.setText(R.string.update_version_hint_latestAlready);
            btnUpgrade.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpgrade) {
            // The loading view stays up until the camera answers, whether it succeeds or fails.
            showLoading();
            mAntsCamera.getCommandHelper().upgradeFirmware(mDeviceUpdateInfo.mNewVersion, mDeviceUpdateInfo.mDownloadPath,
                    new CameraCommandHelper.OnCommandResponse<String>() {
                        @Override
                        public void onResult(String version) {
                            dismissLoading();
                            // Updating the info first makes showVersions take the no-update branch
                            // and hide the button.
                            mDeviceUpdateInfo.nCurrentVersion = version;
                            mDeviceUpdateInfo.mNeedUpdate = false;
                            showVersions(version);
                            getHelper().showMessage(R.string.update_success);
                        }

                        @Override
                        public void onError(int errorCode) {
                            dismissLoading();
                            getHelper().showMessage(R.string.update_failed);
                        }
                    });
        }
    }
}
