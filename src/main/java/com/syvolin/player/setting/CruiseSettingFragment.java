/*
 * Shows and edits the cruise (PTZ patrol) settings of one camera, found by the uid argument: an
 * on/off switch plus a mode row and a time-period row that are enabled only while cruising is on.
 * onCreate resolves the device, its AntsCamera and command helper. onViewCreated binds the views,
 * paints them from the camera's cached PTZ info, and then asks the camera for fresh device info to
 * repaint. Every edit is optimistic: the UI and the cached pizInfo change first, the command is
 * sent, and the old values are put back if the command fails. Mode and period edits come from
 * child dialogs that call back into updateCruiseMode and updateCruiseTime.
 */
package com.syvolin.player.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tnp.AVIOCTRLDEFs;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogClickListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.util.DateUtil;

import java.util.List;

public class CruiseSettingFragment extends BaseFragment implements zjSwitch.OnSwitchChangedListener, View.OnClickListener {

    private static final String TAG = "CruiseSettingFragment";

    //设备info
    private DeviceInfo mDeviceInfo;
    /**
     * The same object as the camera info's deviceInfo.pizInfo, so writing its fields changes that
     * shared cache. It is null until updateSetting finds it, and while it is null the mode and
     * time rows ignore clicks.
     */
    private AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo;

    private AntsCamera mAntsCamera;
    private CameraCommandHelper mCommandHelper;


    private zjSwitch mSwitchCruise;

    private String uid;

    private TextView mTvCruiseMode, mTvCruiseModeSpecific;
    private ImageView mIvCruiseMode;
    private LinearLayout mContainerCruiseMode;

    private TextView mTvCruiseTime, mTvCruiseTimeSpecific;
    private ImageView mIvCruiseTime;
    private LinearLayout mContainerCruiseTime;

    public static CruiseSettingFragment newInstance(String uid) {
        CruiseSettingFragment fragment = new CruiseSettingFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments uid stays null, which the empty check below treats like a missing
            // uid.
            uid = getArguments().getString("uid");
        }
        if (!TextUtils.isEmpty(uid)) {
            mDeviceInfo = DevicesManager.findDeviceByUID(uid);
            P2PDevice device = mDeviceInfo.toP2PDevice();
            mAntsCamera = AntsCameraManagerProxy.getAntsCamera(getActivity(), device);
            mCommandHelper = mAntsCamera.getCommandHelper();
        } else {
            // An empty uid closes the host activity, and no camera or command helper is created.
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cruise_setting, container, false);
    }

    @Override
    public void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        LabelLayout labelLayout = parent.findViewById(R.id.llCruiseSetting);
        labelLayout.setOnClickListener(this);
        mSwitchCruise = (zjSwitch) labelLayout.getIndicatorView();
        mSwitchCruise.setOnSwitchChangedListener(this);
        // Starts off until updateSetting reads real state, so a camera with no cached PTZ info
        // shows cruising as off with both rows disabled.
        mSwitchCruise.setChecked(false);

        //设置巡航模式相关view
        mTvCruiseMode = (TextView) findView(R.id.cruise_mode);
        mTvCruiseModeSpecific = (TextView) findView(R.id.cruise_mode_specific);
        mIvCruiseMode = (ImageView) findView(R.id.cruise_mode_icon);
        mContainerCruiseMode = (LinearLayout) findView(R.id.cruise_mode_ll);
        mContainerCruiseMode.setOnClickListener(this);

        //设置巡航时间段相关view
        mTvCruiseTime = (TextView) findView(R.id.cruise_time);
        mTvCruiseTimeSpecific = (TextView) findView(R.id.cruise_time_specific);
        mIvCruiseTime = (ImageView) findView(R.id.cruise_time_icon);
        mContainerCruiseTime = (LinearLayout) findView(R.id.cruise_time_ll);
        mContainerCruiseTime.setOnClickListener(this);

        // Paints whatever is already cached first, then getDeviceInfo requests fresh data and
        // paints again when it arrives.
        updateSetting();

        getDeviceInfo();
    }

    /**
     * Does nothing without a camera or command helper. The loading indicator is dismissed on both
     * result and error, and on success the screen is repainted from the camera's cached info
     * through updateSetting rather than from the response object.
     */
    private void getDeviceInfo() {
        if (mAntsCamera != null && mAntsCamera.getCommandHelper() != null) {
            showLoading();
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    dismissLoading();
                    updateSetting();
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onSwitchChanged(final zjSwitch switchView, boolean isChecked) {
        // Only turning cruising on for a timelapse-capable device is checked: if the camera
        // reports a nonzero v1_lapse_left_time, a one-button dialog is shown and no command is
        // sent.
        if (isChecked && mDeviceInfo.timelapseSupport()) {
            if (mAntsCamera != null && mAntsCamera.getCameraInfo() != null &&
                    mAntsCamera.getCameraInfo().deviceInfo != null &&
                    mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time != 0) {
                getHelper().showSingleButtonDialog(R.string.timelapse_hint_openLater, R.string.system_got, new SimpleDialogClickListener() {
                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                        // Flips the switch back, which undoes the change that triggered this call.
                        switchView.setChecked(!switchView.isChecked());
                    }
                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

                    }
                });
                return;
            }
        }

        // The UI changes before the command is sent. If the command fails, switchCruise puts the
        // switch back to its previous state.
        if (switchView == mSwitchCruise) {
            AntsLog.d(TAG, "onSwitchChanged mSwitchCruise");
            changeCruiseStatus(isChecked);
            switchCruise(isChecked);
        }
    }

    /**
     * Keeps the switch and both rows in step: when off, the rows, their labels and value texts are
     * disabled and the icons are unselected, so clicks on the rows do nothing.
     */
    private void changeCruiseStatus(boolean cruiseStatus) {
        mSwitchCruise.setChecked(cruiseStatus);

        mContainerCruiseMode.setEnabled(cruiseStatus);
        mContainerCruiseTime.setEnabled(cruiseStatus);

        mIvCruiseMode.setSelected(cruiseStatus);
        mIvCruiseTime.setSelected(cruiseStatus);

        mTvCruiseMode.setEnabled(cruiseStatus);
        mTvCruiseTime.setEnabled(cruiseStatus);

        mTvCruiseModeSpecific.setEnabled(cruiseStatus);
        mTvCruiseTimeSpecific.setEnabled(cruiseStatus);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llCruiseSetting) {
            // Tapping the whole label toggles the switch and then calls onSwitchChanged itself
            // with the new state, so a label tap goes through the same timelapse check and command
            // path as the switch.
            mSwitchCruise.setChecked(!mSwitchCruise.isChecked());
            onSwitchChanged(mSwitchCruise, mSwitchCruise.isChecked());
        } else if (id == R.id.cruise_mode_ll) {
            // The dialog is offered only when PTZ info is known and cruising is on (curiseState
            // nonzero).
            if (pizInfo == null || pizInfo.curiseState == 0)
                return;
            int presetNumber = 0;
            // The preset count is the size of the camera's preset list, or 0 when that list is
            // null, and is passed to the mode dialog with the current mode.
            List<Integer> presets = mAntsCamera.getCameraInfo().deviceInfo.presets;
            if (presets != null) {
                presetNumber = presets.size();
            }
            // Shown through the child fragment manager, so the dialog is a child of this fragment
            // and can reach it as its parent.
            CruiseModeDialogFragment.newInstance(pizInfo.cruiseMode, presetNumber)
                    .show(getChildFragmentManager());
        } else if (id == R.id.cruise_time_ll) {
            if (pizInfo == null || pizInfo.curiseState == 0)
                return;
            // Times are passed as seconds from midnight, as stored in pizInfo.
            CruiseTimeDialogFragment.newInstance(pizInfo.startTime, pizInfo.endTime)
                    .show(getChildFragmentManager());
        }
    }

    /**
     * Returns early when there is no camera, no cached deviceInfo, or no pizInfo, leaving the
     * views as they were. A curiseState of 1 means on, and any other value shows as off.
     */
    public void updateSetting() {
        if (mAntsCamera == null || mAntsCamera.getCameraInfo().deviceInfo == null) {
            return;
        }
        pizInfo = mAntsCamera.getCameraInfo().deviceInfo.pizInfo;
        if (pizInfo == null) {
            return;
        }

        changeCruiseStatus(pizInfo.curiseState == 1);
        setCruiseModeText(pizInfo.cruiseMode);
        setCruiseTimeText(pizInfo.startTime, pizInfo.endTime);
    }

    /**
     * Mode 0 shows the preset text; any other value shows the full-cruise text.
     */
    private void setCruiseModeText(byte cruiseMode) {
        if (cruiseMode == 0) {
            mTvCruiseModeSpecific.setText(R.string.camera_cruise_setting_preset);
        } else {
            mTvCruiseModeSpecific.setText(R.string.cruise_setting_cruise_mode_full);
        }
    }

    /**
     * Returns when the fragment has no activity, because getString needs an attached fragment.
     * Times are seconds from midnight: 0 to 86400 shows the full-day text, anything else shows
     * whole hours by integer division, so start 28800 and end 64800 become getAlarmTime(8) + "-" +
     * getAlarmTime(18).
     */
    private void setCruiseTimeText(int startTime, int endTime) {
        if (getActivity() == null) {
            return;
        }
        String setting;
        if (startTime == 0 && endTime == 60 * 60 * 24) {
            setting = getString(R.string.cruise_setting_cruise_time_full);
        } else {
            setting = DateUtil.getAlarmTime(startTime / (60 * 60)) + "-" + DateUtil.getAlarmTime(endTime / (60 * 60));
        }
        mTvCruiseTimeSpecific.setText(setting);
    }


    /**
     * Does nothing without a command helper. On success the new state is written into the cached
     * pizInfo. On failure the switch and rows return to the previous state and a message is shown.
     */
    private void switchCruise(final boolean cruiseStatus) {
        if (mCommandHelper == null)
            return;

        mCommandHelper.setPtzCruiseState(cruiseStatus, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] data) {
                if (pizInfo != null) {
                    // Stored as 1 or 0 so it matches the check for 1 in updateSetting and the
                    // nonzero check in onClick.
                    pizInfo.curiseState = (byte) (cruiseStatus ? 1 : 0);
                }
            }

            @Override
            public void onError(int errorCode) {
                changeCruiseStatus(!cruiseStatus);
                mSwitchCruise.setChecked(!cruiseStatus);
                getHelper().showMessage(R.string.set_failed);
            }
        });

    }

    /**
     * Sets the new mode in pizInfo and on screen before the command is sent, keeping the old mode
     * so it can be restored if the command fails. The cached mode is what the mode dialog receives
     * the next time it opens.
     */
    public void updateCruiseMode(final byte cruiseMode, boolean fromDialog) {
        if (mCommandHelper == null)
            return;

        final byte lastCruiseMode = pizInfo.cruiseMode;

        pizInfo.cruiseMode = cruiseMode;
        setCruiseModeText(cruiseMode);

        // The second argument is always 0 here. Only the mode comes from the caller.
        mCommandHelper.setPtzPresetModeAndTime(cruiseMode, 0, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] data) {
                if (pizInfo != null) {
                    pizInfo.cruiseMode = cruiseMode;
                }
            }

            @Override
            public void onError(int errorCode) {
                // Rolls the cache and the text back to the mode seen before this call, then shows
                // a failure message.
                if (pizInfo != null) {
                    pizInfo.cruiseMode = lastCruiseMode;
                    setCruiseModeText(pizInfo.cruiseMode);
                }
                getHelper().showMessage(R.string.set_failed);
            }
        });
    }

    /**
     * Handles the period in the same optimistic way as updateCruiseMode. The start and end are
     * seconds from midnight, for example 0 and 86400 for a full day or 28800 and 64800 for 8 to
     * 18, and the previous pair is kept so a failed command can put it back.
     */
    public void updateCruiseTime(final int startTime, final int endTime) {
        if (mCommandHelper == null)
            return;

        final int lastStartTime = pizInfo.startTime;
        final int lastEndTime = pizInfo.endTime;

        pizInfo.startTime = startTime;
        pizInfo.endTime = endTime;
        setCruiseTimeText(startTime, endTime);

        mCommandHelper.setPTZCruisePeriod(startTime, endTime, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] data) {
                if (pizInfo != null) {
                    pizInfo.startTime = startTime;
                    pizInfo.endTime = endTime;
                }
            }

            @Override
            public void onError(int errorCode) {
                // The previous pair is restored together, so the cache never keeps a new start
                // with an old end.
                if (pizInfo != null) {
                    pizInfo.startTime = lastStartTime;
                    pizInfo.endTime = lastEndTime;
                    setCruiseTimeText(pizInfo.startTime, pizInfo.endTime);
                }
                getHelper().showMessage(R.string.set_failed);
            }
        });
    }

}
