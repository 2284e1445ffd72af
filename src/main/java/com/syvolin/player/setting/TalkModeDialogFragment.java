package com.syvolin.player.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

/**
 * Chooses how a call with the camera talks: phone mode (1, tap once and both sides talk) or
 * talkback (0, hold to talk). OK reports the choice; phone mode on a battery-only camera is
 * refused through onDialogFailPhone when the battery is to be checked.
 */
public class TalkModeDialogFragment extends DialogFragment {
    public static final String TAG = "TalkModeDialogFragment";

    public interface TalkModeDialogClickListener {
        void onDialogOkBtnClick(boolean isTalk);

        void onDialogFailPhone();
    }

    private int selected;
    private DeviceInfo mDevice;
    private TalkModeDialogClickListener listener;
    private boolean checkBattery;

    public static TalkModeDialogFragment newInstance(int selected, AntsCamera antsCamera, DeviceInfo device,
                                                     TalkModeDialogClickListener listener, boolean checkBattery) {
        TalkModeDialogFragment fragment = new TalkModeDialogFragment();
        fragment.selected = selected;
        fragment.mDevice = device;
        fragment.listener = listener;
        fragment.checkBattery = checkBattery;
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // the list shows talkback (0) first, then phone mode (1)
        String[] modes = {getString(R.string.cameraSetting_basic_audioMode_talkback), getString(R.string.cameraSetting_basic_audioMode_phone)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.cameraSetting_basic_audioMode)
                .setSingleChoiceItems(modes, selected, (dialog, which) -> selected = which)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    boolean isTalk = selected == 1;
                    if (isTalk && checkBattery && mDevice.isSupportFeature(DeviceFeature.batteryOnly)) {
                        listener.onDialogFailPhone();
                    } else {
                        listener.onDialogOkBtnClick(isTalk);
                    }
                })
                .create();
    }
}
