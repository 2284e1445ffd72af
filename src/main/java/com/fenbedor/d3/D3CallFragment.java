package com.fenbedor.d3;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renlaro.library.CameraCallBack;
import com.renlaro.library.LogUtils;
import com.renlaro.library.RenlaroSdk;
import com.fenbedor.d3.databinding.D3CallBinding;

/**
 * Full-screen call view for one camera. The camera and account fields are set by newInstance and
 * saved and restored through the instance state Bundle under keys named after the fields.
 */
public class D3CallFragment extends Fragment {
    public static final int BUTTON_ID_HANG = 1;
    public static final int BUTTON_ID_BACK = 2;
    private static final String TAG = "D3CallFragment";
    private OnButtonCallback buttonCallback = null;
    private String cameraUid;
    private String cameraName;
    private String cameraLogin;
    private String cameraPassword;
    private String cameraThing;
    private Integer cameraType;
    private RenlaroSdk renlaroSdk;
    private SurfaceHolder surfaceHolder = null;
    public String appEnv;
    public String accountId;

    D3CallBinding binding;

    /**
     * Check if camera type needs AWS connection
     *
     * @param camType type of the camera
     * @return boolean value
     */
    private static boolean isAWSCamera(Integer camType) {
        // camType must be non-null, because intValue() is called on it directly. Only types 3 and
        // 4 go through the AWS certificate step.
        return camType.intValue() == 3 || camType.intValue() == 4;
    }

    public void setButtonCallback(OnButtonCallback buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    /**
     * Create the fragment with the supplied camera data
     *
     * @param camInfo   camera data
     * @param accInfo   account data
     * @param listener  fragment button click callback
     *
     * @return D3 stream fragment
     */
    public static D3CallFragment newInstance(CameraInfo camInfo, AccountInfo accInfo, OnButtonCallback listener) {
        Log.d(TAG, "newInstance");

        // Fields are copied from camInfo and accInfo here, so later changes to those objects do
        // not reach a fragment that is already created.
        D3CallFragment fragment = new D3CallFragment();
        fragment.cameraName = camInfo.name;
        fragment.cameraLogin = camInfo.login;
        fragment.cameraPassword = camInfo.password;
        fragment.cameraUid = camInfo.uid;
        fragment.cameraThing = camInfo.thing;
        fragment.cameraType = camInfo.type;
        fragment.accountId = accInfo.accountId;
        fragment.appEnv = accInfo.appEnv;

        // The listener may be null. Every call to it is guarded, so a missing listener only drops
        // button results.
        fragment.setButtonCallback(listener);
        return fragment;
    }

    private SurfaceView videoSurfaceView = null;

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
        // The keys match onSaveInstanceState. A missing type falls back to -1 here, while onCreate
        // falls back to 1 for the same key.
        if (savedInstanceState != null) {
            cameraName = savedInstanceState.getString("cameraName");
            cameraLogin = savedInstanceState.getString("cameraLogin");
            cameraPassword = savedInstanceState.getString("cameraPassword");
            cameraUid = savedInstanceState.getString("cameraUid");
            cameraThing = savedInstanceState.getString("cameraThing");
            cameraType = savedInstanceState.getInt("cameraType", -1);
            accountId = savedInstanceState.getString("accountId");
            appEnv = savedInstanceState.getString("appEnv");
        }
    }

    /**
     * Called when the fragment is started
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * Called when the fragment is stopped
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Called when the fragment view is destroyed
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Called when the fragment is created
     *
     * @param savedInstanceState previous instance state
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The retained instance keeps its fields and SDK reference when the activity is recreated.
        // onDestroy therefore runs only when the fragment really leaves.
        setRetainInstance(true);
        // back button callback
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (buttonCallback != null) {
                    buttonCallback.onResult(BUTTON_ID_BACK);
                }
            }
        };

        // Passing this as the lifecycle owner removes the callback automatically when the fragment
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraName = savedInstanceState.getString("cameraName");
            cameraLogin = savedInstanceState.getString("cameraLogin");
            cameraPassword = savedInstanceState.getString("cameraPassword");
            cameraUid = savedInstanceState.getString("cameraUid");
            cameraThing = savedInstanceState.getString("cameraThing");
            cameraType = savedInstanceState.getInt("cameraType", 1);
            accountId = savedInstanceState.getString("accountId");
            appEnv = savedInstanceState.getString("appEnv");
        }
    }

    /**
     * Called when the fragment is detached
     */
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Create the fragment view
     *
     * @param inflater           layout inflater
     * @param container          container view
     * @param savedInstanceState previous saved instance state
     * @return created view
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.d(TAG, "onCreateView");

        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = D3CallBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Called when the view is created
     *
     * @param view               previously created view
     * @param savedInstanceState previous instance state
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // The SDK is only obtained here, so it stays null until a view is created; the lifecycle
        // methods check for that.
        renlaroSdk = RenlaroSdk.RB_sharedInstance(getContext());

        binding.deviceNameTextView.setText(cameraName);

        // setup hang-up buttons
        binding.hangUpButton.setOnClickListener(v -> hangUpCall());
        binding.hangUpLandButton.setOnClickListener(v -> hangUpCall());

        // mic buttons
        binding.pushToTalkButton.setOnTouchListener((v, event) -> onPushToTalkButton(event));
        binding.pushToTalkLandButton.setOnTouchListener((v, event) -> onPushToTalkButton(event));

        // Starts in the disconnected state. Success code 10002 switches the icons to connected.
        setConnectedViewOn(false);
        binding.streamFinishedView.setVisibility(View.GONE);
        videoSurfaceView = binding.videoLayout;

        surfaceHolder = videoSurfaceView.getHolder();

        // Player setup and connection wait for the surface, because RB_initPlayer needs the
        // holder's surface. surfaceCreated runs again each time the surface is recreated, so the
        // connect sequence repeats.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.LogD(TAG, "surfaceCreated");
                // When player init returns false, no connection is attempted and no status is
                // shown.
                if (renlaroSdk.RB_initPlayer(surfaceHolder)) {
                    if (D3CallFragment.isAWSCamera(cameraType)) {
                        // A certificate error is only logged; the status text and icons stay
                        // unchanged.
                        renlaroSdk.RB_getCertificateAndConnectAws(
                                appEnv,
                                accountId,
                                new CameraCallBack.getAwsCertificateCallback() {
                                    @Override
                                    public void onError(String msg) {
                                        LogUtils.LogD(TAG, "RB_getCertificateAndConnectAws error:" + msg);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        connectToCamera();
                                    }
                                });
                    } else {
                        connectToCamera();
                    }

                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
                LogUtils.LogD(TAG, "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.LogD(TAG, "surfaceDestroyed");
            }
        });
    }

    /**
     * Connect to the camera
     */
    private void connectToCamera() {
        LogUtils.LogD(TAG, "connectToCamera");
        // Codes reported by the SDK land in onCameraSuccess; any code not listed is only logged.
        renlaroSdk.RB_startConnect(cameraUid, cameraLogin, cameraPassword, cameraType, cameraThing, new CameraCallBack() {
            @Override
            public void onCameraSuccess(int code) {
                switch (code) {
                    // start showing audio/video
                    case 10001:
                        renlaroSdk.RB_startShowAV();
                        break;
                    // stream is live
                    case 10002:
                        binding.callStatusTextView.setText(R.string.live);
                        setConnectedViewOn(true);
                        break;
                    // end call
                    case 10004:
                        LogUtils.LogD(TAG, "RB_CameraDoDisConnectCamera");
                        setConnectedViewOn(false);
                        break;
                    // push2talk success
                    case 10005:
                        LogUtils.LogD(TAG, "RB_CameraStartSpeakingSuccess");
                        break;
                    default:
                        LogUtils.LogD(TAG, "!!!RbConstants == " + code);
                        break;
                }
            }

            @Override
            public void onCameraFail(int code, String error) {
                // The SDK may call back after the view or activity is gone, hence the null checks
                // before touching UI.
                if (getView() != null) {
                    binding.callStatusTextView.setText("FAIL");
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "error code :" + code + "  error message :" + error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Set icons for call status and camera connection status
     *
     * @param isOn connected
     */
    private void setConnectedViewOn(boolean isOn) {
        // binding outlives the view, so getView() decides whether the icons can still be changed.
        // Before onCreateView returns or after the view is destroyed, the call is a no-op.
        if (getView() != null) {
            binding.deviceStatusImageViewNotConnected.setVisibility(isOn ? View.GONE : View.VISIBLE);
            binding.deviceStatusImageViewConnected.setVisibility(isOn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called when the fragment is being destroyed
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // renlaroSdk is null if no view was ever created. Playback is stopped before the camera is
        // disconnected.
        if (renlaroSdk != null) {
            renlaroSdk.RB_stopShowAV();
            renlaroSdk.RB_doDisConnectCamera();
        }
        super.onDestroy();
    }

    /**
     * Called when the fragment is resumed
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        if (renlaroSdk != null) {
            // Restarts the audio/video that onPause stopped. This also runs on the first resume,
            // before any connection exists.
            renlaroSdk.RB_startShowAV();
        }
    }

    /**
     * Called when the fragment is paused
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        if (renlaroSdk != null) {
            renlaroSdk.RB_stopShowAV();
        }
        super.onPause();
    }

    /**
     * Save fragment parameters in the instance state
     *
     * @param outState out instance state
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString("cameraName", cameraName);
        outState.putString("cameraLogin", cameraLogin);
        outState.putString("cameraPassword", cameraPassword);
        outState.putString("cameraUid", cameraUid);
        outState.putString("cameraThing", cameraThing);
        // putInt takes a primitive int, so cameraType must be non-null when state is saved.
        outState.putInt("cameraType", cameraType);
        outState.putString("accountId", accountId);
        outState.putString("appEnv", appEnv);
    }

    /**
     * Called when the configuration changes
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles the configuration change itself. The first layout is
        // the one inflated, not one chosen here.
        configureAspectRatio(newConfig);
    }

    public interface OnButtonCallback {
        void onResult(int buttonId);
    }

    /**
     * Set whether the UI elements should be enabled or disabled
     *
     * @param shouldEnable If true, the UI should be enabled and interactive to user Input. Otherwise it should be disabled.
     */
    private void setUserInterfaceEnabled(boolean shouldEnable) {
        binding.hangUpButton.setEnabled(shouldEnable);
        binding.pushToTalkButton.setEnabled(shouldEnable);
        binding.hangUpLandButton.setEnabled(shouldEnable);
        binding.pushToTalkLandButton.setEnabled(shouldEnable);
        binding.pushToTalkOuterCircleButton.setEnabled(shouldEnable);
        binding.pushToTalkLandOuterCircleButton.setEnabled(shouldEnable);
    }

    /**
     * Configure the aspect ratio of the video according to the orientation of the device
     *
     * @param newConfig the configuration object that contains the orientation state
     */
    private void configureAspectRatio(@NonNull Configuration newConfig) {
        Log.d(TAG, "configureAspectRatio with h=" + binding.rootLayout.getHeight() + " w=" + binding.rootLayout.getWidth());
        // Any orientation other than portrait, including undefined, gets the landscape button
        // layout.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "configureAspectRatio with ORIENTATION_PORTRAIT");
            // Forces the video surface to be measured again for the new size.
            videoSurfaceView.requestLayout();
            binding.callButtonsLandLayout.setVisibility(View.GONE);
            binding.callButtonsLayout.setVisibility(View.VISIBLE);
            binding.lineView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "configureAspectRatio with ORIENTATION_LANDSCAPE");
            videoSurfaceView.requestLayout();
            binding.callButtonsLandLayout.setVisibility(View.VISIBLE);
            binding.callButtonsLayout.setVisibility(View.GONE);
            binding.lineView.setVisibility(View.GONE);
        }

        binding.rootLayout.requestLayout();
    }

    /**
     * Callback in case of hang up button click
     */
    public void hangUpCall() {
        // Buttons are disabled first so no second hang-up or talk press starts during teardown.
        // The camera itself is disconnected in onDestroy, once the listener has popped the
        // fragment.
        binding.callStatusTextView.setText("hanging up...");
        setUserInterfaceEnabled(false);
        setConnectedViewOn(false);
        finishStream();

        if (this.buttonCallback != null) {
            this.buttonCallback.onResult(BUTTON_ID_HANG);
        }
    }

    /**
     * Callback in case of mic button tap
     *
     * @param event mic button touch event
     * @return is handled
     */
    public boolean onPushToTalkButton(MotionEvent event) {
        // Returning true for ACTION_DOWN keeps the later events of the same gesture, including
        // ACTION_UP, coming to this listener.
        switch (event.getAction()) {
            // Pressing the button
            case MotionEvent.ACTION_DOWN:
                // The camera speaker stays open only while the button is held down.
                renlaroSdk.RB_openCameraSpeaking(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                renlaroSdk.RB_openCameraSpeaking(false);
                break;
        }
        return true;
    }

    /**
     * Shows the view that says the stream has terminated
     */
    private void finishStream() {
        binding.streamFinishedView.setVisibility(View.VISIBLE);
    }
}
