/*
 * Hosts one camera's live player with a message list below it, and switches the lower area between
 * direction control, preset management and cloud video through four radio tabs. onCreate
 * subscribes to bus events. onCreateView inflates the tabs and binds them. onViewCreated reads the
 * uid argument and then adds the player and message children. Tab changes, bus events and
 * orientation changes share the state fields that record the last tab, fullscreen mode and a
 * one-shot flag that suppresses a tab callback. On its first resume it also asks once for the
 * storage or media permissions that suit the running API level.
 */
package com.syvolin.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.uber.autodispose.AutoDispose;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.alertui.PlayerMessageFragment;
import com.syvolin.base.listener.PlayerInteractionListener;
import com.syvolin.base.permission.PermissionRequestListener;
import com.syvolin.base.permission.PermissionUtil;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.cloud.event.DeviceSettingsBackEvent;
import com.syvolin.cloud.event.DeviceSettingsEvent;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.event.CompleteClipEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

/**
 * Player fragment for the camera
 *
 */
public class StartCameraPlayerFragment extends BaseFragment implements PlayerInteractionListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag for the logcat lines written by this fragment.
     */
    private static final String TAG = "StartCameraPlayer";

    public static final int PAGE_TIMELAPSED = 5;
    //Current page
    public static final int Page_Ctrl = 0;
    public static final int Page_Preset = 1;
    public static final int Page_Msg = 2;
    public static final int Page_Cloud = 3;
    public static final int Page_Setting = 4;
    public static final int Page_Scene = 6;
    public static final int Page_Baby = 7;
    /**
     * Holds one of Page_Msg, Page_Ctrl, Page_Preset or Page_Cloud after a tab is picked. It starts
     * as Page_Cloud, so the first non-cloud tab picked resumes the player through
     * resumeCameraPlayer.
     */
    private int LastPageSelected = Page_Cloud;

    //Control panel
    private RadioGroup rgPlayTab;
    private RadioButton rbDeviceTab;
    private RadioButton rbDirectionTab;
    private RadioButton rbPresetTab;
    private RadioButton rbCloudTab;
    private View smallContainer;
    private View directionContainer;
    private View presetContainer;
    /**
     * Hidden with the side panels in fullscreen and shown again when fullscreen ends.
     */
    private View divideLine;

    //Low battery content
    private ImageView ivCloseLowBatteryTip;
    /**
     * Made visible at most once by showLowBatteryTip and hidden again by the close icon.
     */
    private LinearLayout llLowBatteryTip;

    //Direction content
    private DirectionCtrlFragment directionCtrlFragment;
    /**
     * Lives in panelPlayer. initFragment either reuses the instance the child manager restored or
     * creates a new one.
     */
    private CameraPlayerV2Fragment cameraPlayerFragment;

    private PlayerMessageFragment messageFragment;
    private CameraSettingFragment cameraSettingFragment;
    private PresetManageFragment presetManageFragment;
    /**
     * Replaced by a new instance each time the cloud tab is picked or a completed clip arrives,
     * and removed when another tab is picked.
     */
    private CloudVideoFragment cloudVideoFragment;

    /**
     * Null when DevicesManager has no cached device for the uid, in which case the direction and
     * preset tabs keep their layout visibility.
     */
    private DeviceInfo deviceInfo;

    private String uid;
    /**
     * These three handles come from registerRXBus and are disposed in onDestroy. AutoDispose also
     * ends them with the scope provider.
     */
    private Disposable rxDeviceSettings;
    private Disposable rxSettingsBack;
    private Disposable rxCompleteClip;

    private boolean isFullscreen = false;
    /**
     * Keeps the low battery tip to a single appearance per fragment instance, even after the user
     * closes it.
     */
    private boolean isAlreadyTip = false;
    /**
     * Set just before a clip event checks the cloud tab, so the onCheckedChanged call that
     * setChecked fires skips its own cloud handling and the event's seeking fragment is used
     * instead.
     */
    private boolean isCompleteClip = false;
    /**
     * Makes the permission request in onResume run once per fragment instance, whether the user
     * grants it or denies it.
     */
    private boolean isPermissionRequested = false;

    /**
     * factory method
     *
     * @param uid
     */
    public static StartCameraPlayerFragment newInstance(String uid, YiCameraSdk.Callback callback) {
        // The fragment is always returned with the uid argument, even when the credential or
        // device checks below report failure through the callback.
        StartCameraPlayerFragment playerFragment = new StartCameraPlayerFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        playerFragment.setArguments(args);

        // Empty SDK credentials end the check at once with a failure result, and no device lookup
        // is made.
        if (TextUtils.isEmpty(YiCameraSdk.openId) || TextUtils.isEmpty(YiCameraSdk.userSecret)) {
            if (callback != null)
                callback.onResult(false, "empty openid or token");
            return playerFragment;
        }

        // An uncached device triggers an asynchronous fetch of the device list, so the callback
        // fires later on the main thread, after this method has returned.
        if (DevicesManager.findDeviceByUID(uid) == null) {
            YiCameraSdk.getDeviceList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<DeviceInfo>>() {
                        @Override
                        public void accept(List<DeviceInfo> deviceInfos) throws Exception {
                            boolean isFindDevice = false;
                            for (DeviceInfo info : deviceInfos) {
                                // The first entry whose uid matches reports success and stops the
                                // scan.
                                if (info.getUid().equals(uid)) {
                                    isFindDevice = true;
                                    if (callback != null) {
                                        callback.onResult(true,"");
                                    }
                                    break;
                                }
                            }
                            // Failure is reported only when the whole list held no matching uid,
                            // so the callback fires exactly once per list.
                            if (callback != null && !isFindDevice) {
                                callback.onResult(false,"cannot find device info");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed list request reports its own failure message rather than
                            // the not-found message.
                            if (callback != null) {
                                callback.onResult(false,"get device info fails");
                            }
                        }
                    });
        } else {
            // A cached device reports success synchronously, before the fragment is returned.
            if (callback != null)
                callback.onResult(true, "");
        }
        return playerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribing here ties the bus listeners to the fragment's lifetime and not its view's.
        // unRegisterRXBus ends them in onDestroy.
        registerRXBus();
        // The system Back reaches the player's own back handling while it is shown.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The callback is always enabled, so while this fragment is at least started, Back
                // goes to onBackPressed. That method either returns to portrait or notifies the
                // SDK listener, and never falls through to the activity's default handling.
                onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needTransparent = true;
        // Keeps the display awake while the player view exists. onDestroyView clears the same
        // flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //initialize control view
        View rootView = View.inflate(getActivity(), R.layout.activity_player, null);
        rgPlayTab = rootView.findViewById(R.id.rgPlayTab);
        rbDeviceTab = rootView.findViewById(R.id.rbDeviceTab);
        rbDirectionTab = rootView.findViewById(R.id.rbDirectionTab);
        rbPresetTab = rootView.findViewById(R.id.rbPresetTab);
        rbCloudTab = rootView.findViewById(R.id.rbCloudTab);
        llLowBatteryTip = rootView.findViewById(R.id.llLowBatteryTip);
        ivCloseLowBatteryTip = rootView.findViewById(R.id.ivCloseLowBatteryTip);
        // Closing only hides the tip. isAlreadyTip stays set, so showLowBatteryTip will not show
        // it again.
        ivCloseLowBatteryTip.setOnClickListener(v -> llLowBatteryTip.setVisibility(View.GONE));

        // All four tabs share onCheckedChanged, which tells them apart by view id.
        rbDeviceTab.setOnCheckedChangeListener(this);
        rbDirectionTab.setOnCheckedChangeListener(this);
        rbPresetTab.setOnCheckedChangeListener(this);
        rbCloudTab.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initFragment, because the child fragments are created from uid and the
        // tab visibility below depends on deviceInfo.
        parseIntent();

        smallContainer = view.findViewById(R.id.smallContainer);
        directionContainer = view.findViewById(R.id.directionContainer);
        presetContainer = view.findViewById(R.id.presetContainer);
        divideLine = view.findViewById(R.id.divideLine);

        // Direction and preset panels and tabs are shown only when the device reports support.
        // exitFullscreen later copies each tab's visibility back onto its panel.
        if (deviceInfo != null) {
            if (deviceInfo.controlPanelSupport()) {
                directionContainer.setVisibility(View.VISIBLE);
                rbDirectionTab.setVisibility(View.VISIBLE);
            }
            if (deviceInfo.presetSupport()) {
                presetContainer.setVisibility(View.VISIBLE);
                rbPresetTab.setVisibility(View.VISIBLE);
            }
        }

        initFragment();
    }

    private void parseIntent() {
        Bundle bundle = getArguments();
        // Expects the arguments set by newInstance. The uid is then looked up in the device cache.
        uid = bundle.getString("uid");
        deviceInfo = DevicesManager.findDeviceByUID(uid);
    }

    /**
     * remove all fragments
     */
    private void removeAllFragments() {
        // Removes every child fragment in one transaction. With no children, nothing is committed.
        FragmentManager manager = getChildFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        Log.d(TAG, "initView fragments:" + fragments);
        if (fragments != null && fragments.size() > 0) {
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment f : fragments) {
                transaction.remove(f);
            }
            transaction.commit();
        }
    }

    /**
     * Initializing fragment
     */
    private void initFragment() {
        // A screen restored from saved state already holds its player and messages.
        if (cameraPlayerFragment == null) {
            // After a restore the child manager already holds the player in panelPlayer. Reusing
            // it avoids adding a second player to that container.
            Fragment restored = getChildFragmentManager().findFragmentById(R.id.panelPlayer);
            cameraPlayerFragment = restored instanceof CameraPlayerV2Fragment
                    ? (CameraPlayerV2Fragment) restored : CameraPlayerV2Fragment.getInstance(uid);
        }
        // checkFragment first hides the message list, so only the second call below leaves the
        // list visible. On first entry the list is not yet added and nothing is hidden.
        checkFragment(cameraPlayerFragment, R.id.panelPlayer);

        if (messageFragment == null) {
            // The restored message list is reused in the same way, found by its container id.
            Fragment restored = getChildFragmentManager().findFragmentById(R.id.smallContainer);
            messageFragment = restored instanceof PlayerMessageFragment
                    ? (PlayerMessageFragment) restored : PlayerMessageFragment.newInstance(uid);
        }
        checkFragment(messageFragment, R.id.smallContainer);
        // Raises the message container above its siblings in the z-order of its parent.
        if (smallContainer != null)
            smallContainer.bringToFront();

    }


    /**
     * Get the Camera settings interface object
     */
    public void checkSettingsFragment() {
        //Device settings page
        cameraSettingFragment = CameraSettingFragment.newInstance(uid, YiCameraSdk.CAMERA_SETTINGS_FRAGMENT);
        // Opens settings in the activity's panelSettings rather than in this fragment's children.
        // The named back stack entry lets Back close it, and committing while allowing state loss
        // avoids an exception when this runs after state is saved.
        if (cameraSettingFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.panelSettings, cameraSettingFragment)
                    .addToBackStack("CameraSettingFragment")
                    .commitAllowingStateLoss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each child is resumed only if it is currently added, so tabs never opened, or removed
        // cloud panels, are skipped.
        if (cameraPlayerFragment != null && cameraPlayerFragment.isAdded()) {
            cameraPlayerFragment.resume();
        }
        if (messageFragment != null && messageFragment.isAdded()) {
            messageFragment.resume();
        }
        if (cameraSettingFragment != null && cameraSettingFragment.isAdded()) {
            cameraSettingFragment.resume();
        }
        if (cloudVideoFragment != null && cloudVideoFragment.isAdded()) {
            cloudVideoFragment.resume();
        }
        // An alert_time extra of 0 or absent means no seek. The extra is read on every resume, so
        // the seek repeats each time the fragment resumes while the activity intent still carries
        // it.
        int alertTime = getActivity().getIntent().getIntExtra("alert_time", 0);
        if (alertTime != 0) {
            // A result of -1 shows the offline hint and -2 shows the no-SD hint. Any other result
            // shows nothing.
            int ret = cameraPlayerFragment.doSeekByMessage(alertTime);
            switch (ret) {
                case -1:
                    getHelper().showMessage(getString(R.string.camera_hint_offline));
                    break;
                case -2:
                    getHelper().showMessage(getString(R.string.storage_hint_noSD));
                    break;
            }
        }

        //Request permission before accessing external storage
        if (isPermissionRequested) {
            return;
        }
        // The flag is set before asking, so a denial does not cause a new request on later
        // resumes.
        isPermissionRequested = true;
        // API 33 and up asks for the three media permissions. From API 29 to 32 it asks for read
        // storage, and from API 23 to 28 for both read and write storage. Below API 23 nothing is
        // requested. All three branches use the same request code and only log the outcome.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)) {
                PermissionUtil.newInstance(getActivity())
                        .requestPermission(this, 4368, new PermissionRequestListener() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                Log.i(TAG, "onPermissionGranted: ");
                            }

                            @Override
                            public void onPermissionsDenied(int requestCode, List<String> systemRefusedPermissions) {
                                Log.i(TAG, "onPermissionsDenied: ");
                            }
                        }, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionUtil.newInstance(getActivity())
                        .requestPermission(this, 4368, new PermissionRequestListener() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                Log.i(TAG, "onPermissionGranted: ");
                            }

                            @Override
                            public void onPermissionsDenied(int requestCode, List<String> systemRefusedPermissions) {
                                Log.i(TAG, "onPermissionsDenied: ");
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            PermissionUtil.newInstance(getActivity())
                    .requestPermission(this, 4368, new PermissionRequestListener() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            Log.i(TAG, "onPermissionGranted: ");
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, List<String> systemRefusedPermissions) {
                            Log.i(TAG, "onPermissionsDenied: ");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Changing Fragment
     *
     * @param fragment
     * @param containerId
     */
    private void checkFragment(Fragment fragment, int containerId) {
        // A null fragment leaves the fragment tree unchanged.
        if (fragment != null) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The message list is hidden first, so opening the direction or preset panel hides it,
            // and only initFragment shows it again.
            hideFragments(transaction);
            if (!fragment.isAdded()) {
                // A fragment not yet added is placed in the given container, and an added one is
                // only shown. Either way the change is committed while allowing state loss.
                transaction.add(containerId, fragment);
            } else {
                transaction.show(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Only the message list is hidden here. Other panels keep their visibility.
        if (messageFragment != null && messageFragment.isAdded()) {
            transaction.hide(messageFragment);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape enters fullscreen. Every other orientation value exits it. This is only called
        // when the activity handles configuration changes itself rather than being recreated.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    public void onBackPressed() {
        if (isFullscreen) {
            // Forcing portrait in fullscreen leads to a configuration change to portrait, and so
            // to exitFullscreen. The requested orientation then stays locked to portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (YiCameraSdk.mOnFragmentBackBtnListener != null) {
                // Outside fullscreen, Back is passed to the SDK listener tagged as the player
                // screen. With no listener set, Back has no effect.
                YiCameraSdk.mOnFragmentBackBtnListener.OnFragmentBackBtn(YiCameraSdk.CAMERA_PLAY_FRAGMENT);
            }
        }
    }

    private void enterFullscreen() {
        isFullscreen = true;
        // Only the player panel stays visible in fullscreen.
        smallContainer.setVisibility(View.GONE);
        directionContainer.setVisibility(View.GONE);
        presetContainer.setVisibility(View.GONE);
        divideLine.setVisibility(View.GONE);
    }

    private void exitFullscreen() {
        isFullscreen = false;
        smallContainer.setVisibility(View.VISIBLE);
        // Only the panels of the camera's features come back (their tabs show which).
        directionContainer.setVisibility(rbDirectionTab.getVisibility());
        presetContainer.setVisibility(rbPresetTab.getVisibility());
        divideLine.setVisibility(View.VISIBLE);
    }

    /**
     * Update the preset position of the camera
     */
    public void updatePreset() {
        // The preset fragment is created only when the preset tab is first picked, so before that
        // the call does nothing.
        if (presetManageFragment != null) {
            presetManageFragment.updatePreset();
        }
    }

    public void updatePresetPhoto(PhotoView.PhotoSnapCallback callback) {
        if (cameraPlayerFragment != null)
            cameraPlayerFragment.updatePresetPhoto(callback);
    }

    public void changeTab(int type) {

    }

    public RadioButton findTabByPage(int page) {
        // Only Page_Ctrl and Page_Preset map to tabs. Every other page gives null.
        if (page == Page_Ctrl) {
            return rbDirectionTab;
        } else if (page == Page_Preset) {
            return rbPresetTab;
        }
        return null;
    }


    @Override
    public void selectMessageByTime(long time) {
        // Forwards to the message list, which is created in initFragment.
        if (messageFragment != null) {
            messageFragment.selectMessageByTime(time);
        }
    }

    /**
     * Start taking wide-angle photos
     */
    public void startPanoramaCapture() {
        if (cameraPlayerFragment != null) {
            // Does nothing before the player child exists.
            cameraPlayerFragment.startPanoramaCapture();
        }
    }

    public void enablePanoramaCapture(boolean enable) {

    }

    public int doSeekByMessage(long time_sec) {
        if (cameraPlayerFragment != null) {
            // Returns the player's seek result, where -1 and -2 are the codes onResume maps to the
            // offline and no-SD hints. With no player it returns -1.
            return cameraPlayerFragment.doSeekByMessage(time_sec);
        }
        return -1;
    }

    @Override
    public int getCurrentPage() {
        // Reports Page_Ctrl on every call without consulting LastPageSelected.
        return Page_Ctrl;
    }

    @Override
    public void setTabLayoutVisibility(boolean visible) {

    }

    @Override
    public void toggleTabLayoutVisibility() {

    }

    /**
     * Display prompt of recording
     */
    public void showIsRecordingPrompt() {
        if (cameraPlayerFragment != null) {
            // Forwards to the player child when one exists.
            cameraPlayerFragment.showIsRecordingPrompt();
        }
    }

    /**
     * Displays the timelapse interface
     *
     * @param cycle
     */
    public void showTimelapsing(int cycle) {
    }

    /**
     * check device is play fail
     *
     * @return
     */
    public boolean isCameraPlayerError() {
        // Without a player child this reports no error.
        if (cameraPlayerFragment != null)
            return cameraPlayerFragment.isCameraPlayerError();
        return false;
    }

    /**
     * request device info
     */
    public void requestDeviceInfo() {
        // Asks the player child to fetch device info. With no player the call is ignored.
        if (cameraPlayerFragment != null)
            cameraPlayerFragment.getDeviceInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * show low battery tips
     */
    public void showLowBatteryTip() {
        // The first call shows the tip and later calls do nothing, even after the user has closed
        // it.
        if (!isAlreadyTip) {
            isAlreadyTip = true;
            llLowBatteryTip.setVisibility(View.VISIBLE);
        }
    }

    private void registerRXBus() {
        //From full-screen and small-screen switching
        rxDeviceSettings = RxBus.getDefault().toObservable(DeviceSettingsEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    // Fullscreen hides the tab bar whatever isShow says. Otherwise isShow opens
                    // the settings screen and hides the bar, and a false isShow brings the bar
                    // back.
                    if (event.isFull()) {
                        rgPlayTab.setVisibility(View.GONE);
                    } else {
                        if (event.isShow()) {
                            rgPlayTab.setVisibility(View.GONE);
                            checkSettingsFragment();
                        } else {
                            rgPlayTab.setVisibility(View.VISIBLE);
                        }
                    }
                });
        //Return to the main interface
        rxSettingsBack = RxBus.getDefault().toObservable(DeviceSettingsBackEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    //Open screen
                    if (cameraPlayerFragment != null) {
                        // Returning from settings resumes the live player.
                        cameraPlayerFragment.resume();
                    }
                });
        //Get a successful cloud clip callback
        rxCompleteClip = RxBus.getDefault().toObservable(CompleteClipEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    // If the device tab is checked, the flag becomes true, so the callback fired
                    // by setChecked is skipped and the flag is reset. If the cloud tab is already
                    // checked, setChecked fires no callback and the flag is false.
                    isCompleteClip = !rbCloudTab.isChecked();
                    rbCloudTab.setChecked(true);
                    // The old cloud fragment is removed before a new one is created with the
                    // clip's seek time, so panelCloud holds a single cloud fragment.
                    removeFragment(cloudVideoFragment);
                    cloudVideoFragment = CloudVideoFragment.newInstance(uid,"play_tab",event.seekTime);
                    checkFragment(cloudVideoFragment, R.id.panelCloud);
                    if (cameraPlayerFragment != null) {
                        // The live player is paused while cloud playback is shown, and
                        // resumeCameraPlayer restores it when a non-cloud tab is picked.
                        cameraPlayerFragment.pause();
                    }
                    LastPageSelected = Page_Cloud;
                });
    }

    private void unRegisterRXBus() {
        // Each handle is disposed only if it exists and is still live, since AutoDispose may
        // already have ended it.
        if (rxDeviceSettings != null && !rxDeviceSettings.isDisposed()) {
            rxDeviceSettings.dispose();
        }
        if (rxSettingsBack != null && !rxSettingsBack.isDisposed()) {
            rxSettingsBack.dispose();
        }
        if (rxCompleteClip != null && !rxCompleteClip.isDisposed()) {
            rxCompleteClip.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the keep-screen-on flag set in onCreateView. When the fragment is detached from
        // its activity, the step is skipped.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bus subscriptions made in onCreate.
        unRegisterRXBus();
    }


    private void resumeCameraPlayer(){
        // The player is resumed only when leaving the cloud tab, which paused it. For example,
        // going from preset to direction leaves LastPageSelected as Page_Preset, so the player is
        // not resumed.
        if (cameraPlayerFragment != null && LastPageSelected == Page_Cloud) {
            cameraPlayerFragment.resume();
        }
    }

    private void removeFragment(BaseFragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A null or detached fragment leaves the transaction uncommitted. Otherwise it is
        // committed without allowing state loss.
        if (fragment != null && fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skipped once after a completed-clip event, and the flag is cleared at the end of every
        // call.
        if (!isCompleteClip) {
            int id = buttonView.getId();
            if (id == R.id.rbDeviceTab) {
                // Only the newly checked tab acts. The callback for the tab being unchecked falls
                // through.
                if (isChecked) {
                    removeFragment(cloudVideoFragment);
                    // Re-adds or re-shows the player and message list, undoing the hide that
                    // opening the direction or preset panel applied.
                    initFragment();
                    //Open the screen
                    resumeCameraPlayer();
                    if (smallContainer != null)
                        smallContainer.bringToFront();
                    LastPageSelected = Page_Msg;
                }
            } else if (id == R.id.rbDirectionTab) {
                if (isChecked) {
                    removeFragment(cloudVideoFragment);
                    // Direction and preset fragments are created once and reused. checkFragment
                    // then only shows them again.
                    if (directionCtrlFragment == null) {
                        directionCtrlFragment = DirectionCtrlFragment.newInstance(uid, true);
                    }
                    checkFragment(directionCtrlFragment, R.id.directionContainer);
                    //Open the screen
                    resumeCameraPlayer();
                    if (directionContainer != null)
                        directionContainer.bringToFront();
                    LastPageSelected = Page_Ctrl;
                }
            } else if (id == R.id.rbPresetTab) {
                if (isChecked) {
                    removeFragment(cloudVideoFragment);
                    if (presetManageFragment == null) {
                        presetManageFragment = PresetManageFragment.newInstance(uid);
                    }
                    checkFragment(presetManageFragment, R.id.presetContainer);
                    //Open the screen
                    resumeCameraPlayer();
                    if (presetContainer != null)
                        presetContainer.bringToFront();
                    LastPageSelected = Page_Preset;
                }
            } else if (id == R.id.rbCloudTab) {
                if (isChecked) {
                    // A new cloud fragment is created on every pick. The previous one was removed
                    // when another tab was chosen.
                    cloudVideoFragment = CloudVideoFragment.newInstance(uid,"play_tab");
                    checkFragment(cloudVideoFragment, R.id.panelCloud);
                    if (cameraPlayerFragment != null) {
                        cameraPlayerFragment.pause();
                    }
                    LastPageSelected = Page_Cloud;
                }
            }
        }
        // Clearing the flag here limits the skip to a single callback.
        isCompleteClip = false;
    }
}
