/*
 * Turns a pan-tilt camera from an on-screen joystick, and offers buttons that add a camera preset
 * and start panorama capture. onCreateView looks up the device for the "uid" argument and gets its
 * camera and command helper. DirectionCtrlView then reports each direction change to
 * onTouchDirection and each release to onTouchUp. onTouchDirection stores a PanDirection code in
 * directionCode and starts a Handler loop that sends that code every second. stopRunnable ends the
 * loop and sends a stop command. Adding a preset takes a snapshot through the host listener, saves
 * it, animates it toward the preset tab, sends the preset command and stores the image path under
 * a key built from uid and the returned preset index.
 */
package com.syvolin.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tnp.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.listener.PlayerInteractionListener;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogClickListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.camera.sdk.PanDirection;
import com.syvolin.log.AntsLog;
import com.syvolin.player.view.EnableLayout;
import com.syvolin.player.view.TopView;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.util.FileUtils;

public class DirectionCtrlFragment extends BaseFragment implements DirectionCtrlView.DirectionListener {


    private static final String TAG = "DirectionCtrlFragment";
    private DirectionCtrlView mDirectionCtrlView;
    private ImageView startPanoramaCaptureImage;
    private String uid;
    private DeviceInfo mDeviceInfo;
    private ImageView addPresetImage;
    private PlayerInteractionListener mInteractionListener;
    /**
     * Written by onTouchDirection and read by sendDirectionRunnable on each tick, so the loop
     * always sends the latest direction.
     */
    private int directionCode = 0; //用来保存方向值

    /**
     * Leaves "isEnable" unset, so onCreateView reads its default of false.
     */
    public static DirectionCtrlFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        DirectionCtrlFragment fragment = new DirectionCtrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DirectionCtrlFragment newInstance(String uid, boolean isEnable) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("isEnable", isEnable);
        DirectionCtrlFragment fragment = new DirectionCtrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener comes from the host activity when it implements the interface, otherwise
        // from the parent fragment. A parent that doesn't implement it makes the cast throw
        // ClassCastException; with no parent fragment the listener is null, which
        // startPanoramaCapture and addPreset check for.
        if (activity instanceof PlayerInteractionListener) {
            mInteractionListener = (PlayerInteractionListener) activity;
        } else {
            mInteractionListener =  (PlayerInteractionListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dirction_ctrl, null);
        uid = getArguments().getString("uid");
        isEnable = getArguments().getBoolean("isEnable", false);
        // With an empty uid, mDeviceInfo, mAntsCamera and mCommandHelper stay null: the runnables
        // skip the commands, addPreset returns at once, and initViews leaves both buttons visible
        // and enabled.
        if (!TextUtils.isEmpty(uid)) {
            mDeviceInfo = DevicesManager.findDeviceByUID(uid);
            P2PDevice device = mDeviceInfo.toP2PDevice();
            mAntsCamera = AntsCameraManagerProxy.getAntsCamera(getActivity(), device);
            mCommandHelper = mAntsCamera.getCommandHelper();
        }
        // Must run after the device lookup, because initViews reads mDeviceInfo to hide or disable
        // the buttons.
        initViews(root);
        return root;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A press still in progress when the fragment is destroyed is ended here, so the handler
        // stops repeating pan commands.
        if (isDirectionOnTouched) {
            onTouchUp();
        }
    }

    private void initViews(View root) {
        ll_enable = root.findViewById(R.id.ll_enable);
        AntsLog.e(TAG,"isEnable：" + isEnable);
        mDirectionCtrlView = root.findViewById(R.id.mDirctionCtrlView);
        // Converts the pixel height to dp. For example, 1184 px at density 2.0 gives 592 dp, below
        // 640, so a smaller background replaces the layout's one; 1280 px at 2.0 gives 640 and
        // keeps it.
        double screenHeight = ScreenUtil.getScreenHeight(getActivity()) / ScreenUtil.getDensity(getActivity());
        if (screenHeight < 640) {
            Drawable d;
            // HTC devices and heights under 600 dp get the very small background; 600 to 639 dp
            // gets the small one.
            if (ScreenUtil.isHTC() || (ScreenUtil.getScreenHeight(getActivity()) / ScreenUtil.getDensity(getActivity())) < 600) {
                d = getResources().getDrawable(R.drawable.yh_direction_control_screen_very_small);
            } else {
                d = getResources().getDrawable(R.drawable.yh_direction_control_screen_small);
            }
            mDirectionCtrlView.setBackground(d);
        }
        mDirectionCtrlView.addDirectionListener(this);

        addPresetImage = root.findViewById(R.id.addPresetImage);
        addPresetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPreset();
            }
        });
        // Hidden only when device info exists and reports no preset support.
        if(mDeviceInfo!=null && !mDeviceInfo.presetSupport()){
            addPresetImage.setVisibility(View.GONE);
        }

        startPanoramaCaptureImage = root.findViewById(R.id.startPanoramaCapture);
        startPanoramaCaptureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPanoramaCapture();
            }
        });
        if(mDeviceInfo!=null && !mDeviceInfo.panoramaSupport()){
            startPanoramaCaptureImage.setVisibility(View.GONE);
        }

        // A nonzero shareType disables both buttons but leaves them visible.
        if (mDeviceInfo != null && mDeviceInfo.shareType != 0) {
            addPresetImage.setEnabled(false);
            startPanoramaCaptureImage.setEnabled(false);
        }
    }

    /**
     * Maps the view's indices 0 to 3 (left, right, up, down) to PanDirection codes; any other
     * value is logged and yields 0.
     */
    private int getDirectionCode(int direction) {
        int code = 0;
        switch (direction) {
            case 0: //左
                code = PanDirection.PTZ_DIRECTION_LEFT.getDirectionCode();
                break;
            case 1: //右
                code = PanDirection.PTZ_DIRECTION_RIGHT.getDirectionCode();
                break;
            case 2: //上
                code = PanDirection.PTZ_DIRECTION_UP.getDirectionCode();
                break;
            case 3: //下
                code = PanDirection.PTZ_DIRECTION_DOWN.getDirectionCode();
                break;
            default:
                AntsLog.e(TAG, "switch getDirectionCode default");
        }
        return code;
    }

    /**
     * True from the first direction sent until stopRunnable runs; onDestroy uses it to decide
     * whether to stop the camera.
     */
    private boolean isDirectionOnTouched = false;
    /**
     * Set only when the dialog's right button is tapped; from then on this fragment sends pan
     * commands even during timelapse.
     */
    private boolean isTimelapsedHasShown;
    private EnableLayout ll_enable;
    private boolean isEnable;

    /**
     * 判断是否在缩时摄影中
     * @return
     */
    private boolean isInTimelapse(){
        // True only when the device supports timelapse and the camera reports a nonzero
        // v1_lapse_left_time; any missing object along the way counts as not in timelapse.
        if(mDeviceInfo==null || !mDeviceInfo.timelapseSupport()){
            return false;
        }

        if(mAntsCamera == null || mAntsCamera.getCameraInfo() == null || mAntsCamera.getCameraInfo().deviceInfo == null || mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time == 0){
            return false;
        }

        return true;
    }

    @Override
    public void onTouchDirection(int direction) {

        // While the hint has not been acknowledged, each direction touch during timelapse shows
        // the dialog and sends nothing; the left button leaves the flag unset, so the dialog comes
        // back on the next touch.
        if(isInTimelapse() && !isTimelapsedHasShown){
            getHelper().showSingleButtonDialog(R.string.timelapse_hint_rotateDisable,R.string.ok,new SimpleDialogClickListener() {
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                    isTimelapsedHasShown = true;
                }

                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                }
            });
            return;
        }

        isDirectionOnTouched = true;
        //转向命令
        directionCode = getDirectionCode(direction);
        // The first send happens right away, and the runnable keeps rescheduling itself. A drag
        // into another direction restarts the one loop instead of adding a second.
        mHandler.removeCallbacks(sendDirectionRunnable);
        mHandler.post(sendDirectionRunnable);
    }

    @Override
    public void onTouchUp() {
        // Runs the stop logic directly on the calling thread instead of posting it, so no pending
        // send can slip in before the stop command.
        stopRunnable.run();
    }


    /**
     * Overrides the enabled state set in initViews, including the disabling for a nonzero
     * shareType.
     */
    public void setPanoramaEnable(boolean isEnable) {
        startPanoramaCaptureImage.setEnabled(isEnable);
    }

    private void startPanoramaCapture() {
        AntsLog.d(TAG,"startPanoramaCapture");
        if (null != mInteractionListener) {
            mInteractionListener.startPanoramaCapture();
        }
    }

    private AntsCamera mAntsCamera;
    //远程设备命令传送者，封装接口
    private CameraCommandHelper mCommandHelper;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * fragment; both runnables run there.
     */
    private Handler mHandler = new Handler();
    Runnable sendDirectionRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling, so with no command helper the loop ends after this
            // tick.
            if (mCommandHelper == null) {
                return;
            }
            mCommandHelper.sendPanDirection(directionCode, 0);
            AntsLog.d(TAG, "directionCode :" + directionCode);

            // Repeats once a second until stopRunnable or the next onTouchDirection removes it.
            mHandler.postDelayed(this, 1000L);
        }
    };

    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the flag and removes the pending send before sending stop, so no queued
            // direction command follows the stop.
            isDirectionOnTouched = false;
            mHandler.removeCallbacks(sendDirectionRunnable);
            if (mCommandHelper != null) {
                mCommandHelper.stopPtzCtrl();
            }
        }
    };


    /**
     * Both result callbacks of addPreset call this as well as outside code; the null check covers
     * calls made before initViews has run.
     */
    public void enableAddPreset(boolean enable) {
        if (addPresetImage != null) {
            addPresetImage.setEnabled(enable);
        }
    }

    private void addPreset() {
        // Returns silently when there is no camera, device info or preset list.
        if (mAntsCamera == null || mAntsCamera.getCameraInfo().deviceInfo == null || mAntsCamera.getCameraInfo().deviceInfo.presets == null) {
            return;
        }
        else if (mAntsCamera.getLastAvFrame() != null && mAntsCamera.getLastAvFrame().panState.isPanMoving()) {
            getHelper().showMessage(R.string.camera_cruise_hint_preset_failure2);
            return;
        }
        else if (mAntsCamera.getCameraInfo().deviceInfo.presets.size() > 7) {
            getHelper().showMessage(R.string.camera_cruise_hint_preset_full);
            return;
        }
        if (mInteractionListener == null) {
            return;
        }
        // The host captures the current frame; a null bitmap ends the attempt with a failure
        // message.
        mInteractionListener.updatePresetPhoto(new PhotoView.PhotoSnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                if (bitmap == null) {
                    getHelper().showMessage(R.string.camera_cruise_hint_preset_failure);
                    return;
                }
                FileUtils.saveImageToDCIM(bitmap, false, getContext(), new FileUtils.SaveComplete() {
                    @Override
                    public void onSaveCompleted(final String strSavedPath) {
                        onPresetSnapSuccess(strSavedPath);
                        // Disabled while the preset command is pending; onResult and onError each
                        // enable it again.
                        enableAddPreset(false);
                        CameraCommandHelper operator = mAntsCamera.getCommandHelper();
                        CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp> commandResponse = new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp>() {
                            @Override
                            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp resp) {
                                // A positive presetIndex means success. For uid "abc" and index 3,
                                // the saved path is stored under "abcPRESET_IMAGE_URL3"; a zero or
                                // negative index shows the failure message.
                                if (resp.presetIndex > 0) {
                                    getHelper().showMessage(R.string.camera_cruise_hint_preset_success);
                                    AntsLog.d(TAG, "addpreset put key : " + uid + "PRESET_IMAGE_URL" + resp.presetIndex);
                                    PreferenceUtil.getInstance().putString(uid+ "PRESET_IMAGE_URL" + resp.presetIndex, strSavedPath);
                                    if (mInteractionListener != null) {
                                        mInteractionListener.updatePreset();
                                    }
                                } else {
                                    getHelper().showMessage(R.string.camera_cruise_hint_preset_failure);
                                }
                                enableAddPreset(true);
                            }

                            @Override
                            public void onError(int statusCode) {
                                getHelper().showMessage(R.string.camera_cruise_hint_preset_failure);
                                enableAddPreset(true);
                            }
                        };
                        operator.addUserPtzPreset(commandResponse);
                    }
                });
            }

        });
    }

    /**
     * 保存成功处理动画
     * @param savedPath
     */
    private void onPresetSnapSuccess(String savedPath) {
        // Builds three points and hands them with the saved image to a TopView overlay, so the
        // snapshot moves from the top-left corner toward the preset tab.
        TopView topView = TopView.attach2Window(getActivity());
        View dest = mInteractionListener.findTabByPage(StartCameraPlayerFragment.Page_Preset);
        // With no preset tab found, no animation is added.
        if (dest == null) {
            return;
        }
        int[] startLocation = new int[2];
        startLocation[0] = 0;
        startLocation[1] = 0;
        int[] destLocation = new int[2];
        int status_bar_height = ScreenUtil.getStatusBarHeight(getActivity(), getActivity());
        dest.getLocationOnScreen(destLocation);
        // Height of a 16:9 image as wide as the screen, in integer math: a 1080 px width gives
        // 9720 / 16 = 607.
        int imageHeight = ScreenUtil.getScreenWidth(getActivity()) * 9/16;
        PointF p0 = new PointF(startLocation[0], startLocation[1]);
        // Halfway to the tab horizontally, at the start height.
        PointF p1 = new PointF(destLocation[0] / 2, startLocation[1]);
        // Ends where the image centre meets the tab centre. With tab x 800, screen width 1080 and
        // tab width 200, x is 800 − 540 + 100 = 360; y adds the status bar height and subtracts
        // half the image height.
        PointF p2 = new PointF(destLocation[0]-ScreenUtil.getScreenWidth(getActivity())/2+dest.getWidth()/2,destLocation[1] + status_bar_height - imageHeight/2);
        TopView.AnimationInfo animationInfo = new TopView.AnimationInfo.Builder().filePath(savedPath).p0(p0).p1(p1).p2(p2).create();
        topView.add(animationInfo);
    }
}
