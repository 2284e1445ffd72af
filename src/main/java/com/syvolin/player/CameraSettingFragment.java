package com.syvolin.player;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvolin.cloud.event.DeviceSettingsBackEvent;
import com.syvolin.player.setting.CameraSettingBaseActivity;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;

/**
 * The camera settings where a plugin or the player shows them as a fragment: it opens the settings
 * screen (CameraSettingBaseActivity) for its camera, and when that screen closes it leaves through
 * YiCameraSdk's back listener with its type (CAMERA_SETTINGS_FRAGMENT unless given another), so
 * that its opener pops it, and tells the player to go on (DeviceSettingsBackEvent).
 */
public class CameraSettingFragment extends Fragment {
    private static final int REQUEST_SETTINGS = 2011;

    public static CameraSettingFragment newInstance(String uid) {
        return newInstance(uid, YiCameraSdk.CAMERA_SETTINGS_FRAGMENT);
    }

    public static CameraSettingFragment newInstance(String uid, int fragmentType) {
        CameraSettingFragment fragment = new CameraSettingFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putInt("fragmentType", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // once: a fragment restored with its activity finds the settings screen still open
        if (savedInstanceState == null) {
            Intent intent = new Intent(getContext(), CameraSettingBaseActivity.class);
            intent.putExtra("uid", requireArguments().getString("uid"));
            startActivityForResult(intent, REQUEST_SETTINGS);
        }
    }

    /** Shown again (its opener resumed): the settings screen reads the camera itself when it opens. */
    public void resume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            RxBus.getDefault().post(new DeviceSettingsBackEvent());
            if (YiCameraSdk.mOnFragmentBackBtnListener != null) {
                YiCameraSdk.mOnFragmentBackBtnListener.OnFragmentBackBtn(requireArguments().getInt("fragmentType"));
            }
        }
    }
}
