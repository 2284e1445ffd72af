/*
 * Shows and changes a camera's day/night (infrared light) mode over its connection. On create it
 * looks up the device by uid, obtains and connects an AntsCamera, and marks the current mode from
 * the camera's cached device info or, when none is cached, from a getDeviceInfo request. Each of
 * the three rows sends setDayNight with its mode code, and only a successful reply moves the
 * selection marks and records selectMode. Leaving by back or the navigation icon goes through one
 * exit path that may return the new mode to the caller.
 */
package com.syvolin.player.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tnp.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

/**
 **************************************************************
 * 文件:   CameraInfraredSettingActivity.java
 * 功能:   摄像机红外灯的开关控制模块
 *
 **************************************************************
 */

public class CameraInfraredSettingActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private static final String TAG = "CameraInfraredSettingActivity";
    private static final int GET_DEVICEINFO_ID = 1;
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    private String uid;
    private RelativeLayout rlAutoSwithInfrared, rlOpenInfrared, rlCloseInfrared;
    private ImageView ivAutoSwith;
    private ImageView ivOpenInfrared, ivCloseInfrared;


    /**
     * Mode codes sent to setDayNight and matched against day_night_mode from the device: 1
     * automatic, 2 day (the close row), 3 night (the open row).
     */
    private static final int MODE_AUTO = 1;
    private static final int MODE_NIGHT = 3;
    private static final int MODE_DAY = 2;
    /**
     * Last mode the camera accepted in this session; -1 until a switch succeeds.
     */
    private int selectMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_camera_infrared_setting);
        setTitle(R.string.cameraSetting_nightVersionSet);
        uid = getIntent().getStringExtra("uid");
        // mDevice is dereferenced at once, so uid must name a device DevicesManager knows.
        mDevice = DevicesManager.findDeviceByUID(uid);

        mAntsCamera = AntsCameraManagerProxy.getAntsCamera(this,mDevice.toP2PDevice());
        mAntsCamera.connect();
        initView();

        // Cached device info avoids a request; otherwise the marks stay unset until the reply
        // arrives, and an error leaves them unset.
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
        } else {
            // The loading indicator is keyed by GET_DEVICEINFO_ID, and both callbacks dismiss it
            // with the same id.
            showLoading(GET_DEVICEINFO_ID);
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading(GET_DEVICEINFO_ID);
                    AntsLog.d(TAG, "get device info return success.");
                    handleDeviceInfo(result);
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading(GET_DEVICEINFO_ID);
                    AntsLog.d(TAG, "get device info return error:" + errorCode);
                }
            });
        }

    }

    private void initView() {
        rlAutoSwithInfrared = findViewById(R.id.rlAutoSwithInfrared);
        rlOpenInfrared = findViewById(R.id.rlOpenInfrared);
        rlCloseInfrared = findViewById(R.id.rlCloseInfrared);

        ivAutoSwith = findViewById(R.id.ivAutoSwith);
        ivOpenInfrared = findViewById(R.id.ivOpenInfrared);
        ivCloseInfrared = findViewById(R.id.ivCloseInfrared);
        rlAutoSwithInfrared.setOnClickListener(this);
        rlOpenInfrared.setOnClickListener(this);
        rlCloseInfrared.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The open row selects MODE_NIGHT and the close row MODE_DAY.
        if (id == R.id.rlAutoSwithInfrared) {
            doSwitchInfraredMode(MODE_AUTO);
        } else if (id == R.id.rlOpenInfrared) {
            doSwitchInfraredMode(MODE_NIGHT);
        } else if (id == R.id.rlCloseInfrared) {
            doSwitchInfraredMode(MODE_DAY);
        }
    }

    private void doSwitchInfraredMode(final int mode) {
        // This unkeyed indicator is dismissed by both callbacks.
        showLoading();
        mAntsCamera.getCommandHelper().setDayNight(mode, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                // Marks and selectMode change only after the camera confirms; on error the
                // previous selection stays shown.
                onSelectItem(mode);
                selectMode = mode;
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
            }
        });
    }

    private void onSelectItem(int mode) {
        // A code outside 1 to 3, for example a day_night_mode of 0, matches no case and leaves
        // every mark as it was.
        switch (mode){
            case MODE_AUTO:
                ivAutoSwith.setSelected(true);
                ivOpenInfrared.setSelected(false);
                ivCloseInfrared.setSelected(false);
                break;
            case MODE_DAY:
                ivAutoSwith.setSelected(false);
                ivOpenInfrared.setSelected(false);
                ivCloseInfrared.setSelected(true);
                break;
            case MODE_NIGHT:
                ivAutoSwith.setSelected(false);
                ivOpenInfrared.setSelected(true);
                ivCloseInfrared.setSelected(false);
                break;
        }
    }

    /**
     * 根据设备信息显示当前摄像机的红外灯模式
     *
     * @param result
     */
    private void handleDeviceInfo(SMsgAVIoctrlDeviceInfoResp result) {
        // A null reply leaves the marks unchanged.
        if (result == null)
            return;

        AntsLog.d(TAG, "day_night_mode=" + result.day_night_mode);
        onSelectItem(result.day_night_mode);
    }

    @Override
    public void onNavigationIconClick(View v) {
        /*若与默认值相同，则直接退出*/
        int save = getIntent().getIntExtra("InfraredID", -1);
        // The result is set only when a switch succeeded and selectMode differs from InfraredID.
        // With no successful switch, selectMode is -1 and no result is set, so the caller keeps
        // its current mode.
        if (save == selectMode || selectMode == -1) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("InfraredID", selectMode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the navigation icon, so a changed mode is returned either
        // way.
        onNavigationIconClick(null);
    }
}
