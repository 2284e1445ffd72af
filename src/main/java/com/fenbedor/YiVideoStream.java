/*
 * Bridges a Cordova web app to the camera SDK. execute maps each JavaScript action either to an
 * SDK query or to swapping an SDK fragment into the web view's container, pushed on the back stack
 * under its class name. OnFragmentBackBtn later pops that same named entry when the SDK reports
 * its back button. Login and bind results travel through static callback contexts, which the SDK
 * verify listener and the permission callback answer and then clear. Each instance also
 * re-registers itself as the SDK back listener on activity lifecycle events and as the
 * process-wide default uncaught-exception handler.
 */
package com.fenbedor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.bindcamera.OpenDeviceBindFragment;
import com.syvolin.cloud.newCloud.event.InitCloudLineItemEvent;
import com.syvolin.player.CameraSettingFragment;
import com.syvolin.player.OpenDoorbellTalkFragment;
import com.syvolin.player.StartCameraPlayerFragment;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that shows the camera SDK's screens as fragments in place of the webview. It also receives the SDK's back-button and login-result callbacks, and activity
 * lifecycle events.
 */
public class YiVideoStream extends CordovaPlugin implements Thread.UncaughtExceptionHandler, YiCameraSdk.OnFragmentBackBtnListener, YiCameraSdk.OnUserVerifyListener, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "YiVideoStream";
    /**
     * Handed to YiCameraSdk.init, which runs only in the first pluginInitialize of the process.
     */
    private static final String appid = "YOUR_APP_ID";
    /**
     * These flags are static, so they are shared by every plugin instance in the process. isInited
     * makes SDK setup happen once.
     */
    static boolean isInited = false;
    /**
     * Set to true by login as soon as credentials are passed on, and cleared only by a failed
     * verify result.
     */
    static boolean isLoggedIn = false;
    /**
     * The default handler that was in place before any instance replaced it; uncaughtException
     * forwards to it.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * A separate flag is needed because the earlier handler may be null: testing defaultHandler
     * for null alone would let a second instance capture the first instance as the previous
     * handler.
     */
    private static boolean defaultHandlerTaken;
    /**
     * Subscription made by registerBus; onDestroy disposes it.
     */
    private Disposable rx;
    /**
     * Pending login reply. A second login before the result arrives replaces it, so only the
     * latest call gets an answer.
     */
    static CallbackContext loginCallbackContext;
    /**
     * Held only while the camera permission request from bindDevice is pending. The denial branch
     * of onRequestPermissionResult answers it.
     */
    static CallbackContext bindCallbackContext;
    /**
     * Replaced wholesale by each successful refreshDevices.
     */
    static List<DeviceInfo> deviceInfos;
    /**
     * Subscribes to the SDK's cloud line-item events on the main thread and hides the cloud
     * storage row and its learn-more views whenever the SDK builds them.
     */
    private void registerBus()
    {
        rx = RxBus.getDefault()
                .toObservable(InitCloudLineItemEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Each view is checked and hidden separately, so an event that carries only
                    // some of them still hides the rest.
                    if (event.llCloudStorage != null)
                        event.llCloudStorage.setVisibility(View.GONE);
                    if (event.btnLearnMore != null)
                        event.btnLearnMore.setVisibility(View.GONE);
                    if (event.txtLearnMore != null)
                        event.txtLearnMore.setVisibility(View.GONE);
                });
    }

    @Override
    protected void pluginInitialize() {
        Log.d(TAG, "Yi pluginInitialize called");
        // The Application is used, not the Activity, so the SDK and the lifecycle callbacks are
        // bound to the process.
        Application app = this.cordova.getActivity().getApplication();
        app.registerActivityLifecycleCallbacks(this);
        //uncaught exception handler
        // Taken once per process, so a later instance never hands on to a handler that hands back.
        if (!defaultHandlerTaken) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            defaultHandlerTaken = true;
        }
        // Installed on every instance, so the newest instance becomes the default handler while
        // defaultHandler keeps the original.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Runs only on the first pluginInitialize in the process. A later instance skips SDK setup,
        // but every instance runs registerBus.
        if (isInited == false) {
            //----------【SDK初始化】----------
            PreferenceUtil.initInstance(app);
            //设置环境 开发环境(TEST)，正式环境(RELEASE)
            YiCameraSdk.setEnv(YiCameraSdk.Env.RELEASE);

            YiCameraSdk.init(app, appid);
            //设置debug模式
            YiCameraSdk.setDebug(false);
            //设置全局的fragment返回监听
            YiCameraSdk.setOnFragmentBackBtnListener(this);
            // login sets this listener again, so the verify result goes to the instance that
            // started the latest login.
            YiCameraSdk.setOnUserVerifyListener(this);
            isInited = true;
        }
        // This sits outside the guard so that each instance gets its own subscription, which its
        // own onDestroy disposes.
        registerBus();
    }

    /**
     * Pops the back stack on the UI thread. Each name matches the one used in addToBackStack by
     * the method that showed that fragment. POP_BACK_STACK_INCLUSIVE removes the named entry and
     * everything above it. For example, after cameraOn and then openSettings, a
     * CAMERA_PLAY_FRAGMENT back pops both entries. A userType that matches none of the cases pops
     * nothing.
     */
    @Override
    public void OnFragmentBackBtn(int userType) {
        this.cordova.getActivity().runOnUiThread(() -> {
            FragmentManager fm;
            fm = this.cordova.getActivity().getSupportFragmentManager();
            if (userType == YiCameraSdk.BIND_FRAGMENT) {
                fm.popBackStack("OpenDeviceBindFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
            if (userType == YiCameraSdk.CAMERA_PLAY_FRAGMENT) {
                fm.popBackStack("StartCameraPlayerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (userType == YiCameraSdk.CAMERA_SETTINGS_FRAGMENT) {
                fm.popBackStack("CameraSettingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // The delete variant pops the same settings entry as an ordinary settings back.
            if (userType == YiCameraSdk.CAMERA_SETTINGS_FRAGMENT_DELETE) {
                fm.popBackStack("CameraSettingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (userType == YiCameraSdk.DOORBELL_TALK_FRAGMENT) {
                fm.popBackStack("OpenDoorbellTalkFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    /**
     * Answers the pending login with OK and 0, or with a fixed error string; the int error code is
     * not forwarded. On success isLoggedIn keeps the true value that login set.
     */
    @Override
    public void OnUserVerifyResult(boolean isSuccess, int error) {
        if(YiVideoStream.loginCallbackContext != null) {
            if(isSuccess)
            {
                YiVideoStream.loginCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,0));
            }else
                YiVideoStream.loginCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error from Plugin"));
        }
        if (!isSuccess) {
            isLoggedIn = false;
        }
        // Cleared after either outcome, so a later verify result with no login pending sends
        // nothing.
        YiVideoStream.loginCallbackContext = null;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "Yi initialize called");
    }

    /**
     * Stores the reply context statically, because the answer comes asynchronously through
     * OnUserVerifyResult, not from setUserInfo.
     */
    void login(String user, String password, CallbackContext callbackContext) {
        Log.d(TAG, "Yi Login called");
        YiVideoStream.loginCallbackContext = callbackContext;
        // the SDK keeps one verify listener: this login's plugin takes it
        YiCameraSdk.setOnUserVerifyListener(this);
        // Set as credentials are handed to the SDK, before the verify result arrives, which
        // clears it on a failure. refreshDevices, openSettings and bindDevice all check this flag.
        isLoggedIn = true;
        YiCameraSdk.setUserInfo(user,password);
    }
    /**
     * Works in two steps: the action string becomes a code, and the code selects the method and
     * its arguments. For example, "openSettings" gives 5, which calls openSettings with args[0] as
     * the uid. An unknown action leaves -1, reaches default and returns false. A missing argument
     * makes JSONArray.getString or getBoolean throw a JSONException out of execute before any
     * method runs.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        int actionCode = -1;
        Log.d(TAG, "Yi execute called, action=" + action);
        switch (action) {
            case "login":
                actionCode = 0;
                break;
            case "cameraOn":
                actionCode = 1;
                break;
            case "doorbellCall":
                actionCode = 2;
                break;
            case "bindDevice":
                actionCode = 3;
                break;
            case "refreshDevices":
                actionCode = 4;
                break;
            case "openSettings":
                actionCode = 5;
                break;
        }
        switch (actionCode) {
            case 0:
                this.login(args.getString(0), args.getString(1), callbackContext);
                break;
            case 1:
                this.cameraOn(args.getString(0), args.getBoolean(1), callbackContext);
                break;
            case 2:
                this.doorbellCall(args.getString(0), callbackContext);
                break;
            case 3:
                this.bindDevice(callbackContext);
                break;
            case 4:
                this.refreshDevices(callbackContext);
                break;
            case 5:
                this.openSettings(args.getString(0), callbackContext);
                break;
            default:
                return false;

        }

        return true;
    }

    /**
     * Disposes the bus subscription only if it is still live, and unregisters the lifecycle
     * callbacks so the application stops calling this instance after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (this.rx != null && !this.rx.isDisposed()) {
            this.rx.dispose();
        }
        this.cordova.getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException
    {
        super.onRequestPermissionResult(requestCode , permissions,grantResults);

        // Only CAMERA was requested, so index 0 is its result. An empty array takes the error
        // branch.
        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            this.cordova.getActivity().runOnUiThread(() -> {
                {
                    // uncaughtException logs the message and then passes the exception on to the
                    // handler that was installed before this plugin.
                    Thread.setDefaultUncaughtExceptionHandler(this);
                    // The fragment goes into the web view itself, addressed by its id, as in
                    // YiVideoStreamPlugin: under the Capacitor host its parent is no FrameLayout.
                    View layout = this.webView.getView();
                    OpenDeviceBindFragment openDeviceBindFragment = new OpenDeviceBindFragment();
                    this.cordova.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(layout.getId(), openDeviceBindFragment)
                            .addToBackStack("OpenDeviceBindFragment")
                            .commitAllowingStateLoss();
                }
            });
        }else
        {
            // Reached on denial or on an empty result array. It answers the context that
            // bindDevice stored before requesting the permission.
            YiVideoStream.bindCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Please grant access to camera in Settings."));
            YiVideoStream.bindCallbackContext = null;
        }
    }
    /**
     * synchronized covers only posting the runnable; the fragment transaction itself runs later on
     * the UI thread, outside the lock. Only a playback failure is reported through
     * callbackContext; on success this method sends nothing.
     */
    private synchronized void cameraOn(String uid, Boolean premium, CallbackContext callbackContext) {
        Log.d(TAG, "Yi cameraOn called with uid=" + uid);
        this.cordova.getActivity().runOnUiThread(() ->
                {
                    Thread.setDefaultUncaughtExceptionHandler(this);
                    // The web view's id is the container, so replace removes whatever SDK fragment
                    // was showing there before this one is added.
                    View layout = this.webView.getView();
                    //StartCameraPlayerFragment
                    StartCameraPlayerFragment startCameraPlayerFragment = StartCameraPlayerFragment.newInstance(uid,
                            (isSuccess, error) -> {
                                //播放视频的返回结果
                                if (!isSuccess) {
                                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,error));
                                }

                            });
                    this.cordova.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(layout.getId(), startCameraPlayerFragment)
                            .addToBackStack("StartCameraPlayerFragment")
                            .commitAllowingStateLoss();
                }
        );

    }
    /**
     * Follows the same steps as cameraOn with the doorbell talk fragment. Only a failed result is
     * sent back, carrying the SDK's message.
     */
    private synchronized void doorbellCall(String uid, CallbackContext callbackContext) {
        Log.d(TAG, "Yi doorbellCall called with uid =" + uid);
        this.cordova.getActivity().runOnUiThread(() ->
                {
                    Thread.setDefaultUncaughtExceptionHandler(this);
                    View layout = this.webView.getView();
                    //OpenDoorbellTalkFragment
                    OpenDoorbellTalkFragment openDoorbellTalkFragment = OpenDoorbellTalkFragment.newInstance(uid,
                            new YiCameraSdk.Callback() {
                        @Override
                        public void onResult(boolean isSuccess, String msg) {
                            if (!isSuccess) {
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,msg));
                            }
                        }
                    });
                    this.cordova.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(layout.getId(), openDoorbellTalkFragment)
                            .addToBackStack("OpenDoorbellTalkFragment")
                            .commitAllowingStateLoss();
                }
        );

    }
    /**
     * When the SDK is initialized and logged in, it fetches the device list, stores it in
     * deviceInfos and answers OK with 0, or answers an error that includes the failure message.
     * Otherwise it answers OK with 0 without fetching and leaves deviceInfos as it was.
     */
    private synchronized void refreshDevices(CallbackContext callbackContext) {
        Log.d(TAG, "Yi refreshDevices called");
        if (this.isInited && this.isLoggedIn) {
            YiCameraSdk.getDeviceList()
                    .subscribe(
                            (infos) -> {
                                YiVideoStream.deviceInfos=infos;
                                Log.d(TAG, "Yi refreshDevices successful");
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,0));
                            },
                            err -> {
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Yi refreshDevices unsuccessful: "+err.getMessage()));
                                Log.d(TAG, "Yi refreshDevices unsuccessful");
                            }
                    );
        } else {
            //not initialized or not logged in yet
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,0));
        }
    }

    /**
     * Opens the settings fragment for uid only when the SDK is initialized and logged in;
     * otherwise it answers with a generic error and shows nothing.
     */
    private synchronized void openSettings(String uid, CallbackContext callbackContext) {
        Log.d(TAG, "Yi openSettings called with uid="+uid);
        if (this.isInited && this.isLoggedIn) {
            this.cordova.getActivity().runOnUiThread(() -> {
                       Thread.setDefaultUncaughtExceptionHandler(this);
                       View layout = this.webView.getView();
                       CameraSettingFragment cameraSettingFragment = CameraSettingFragment.newInstance(uid);
                       this.cordova.getActivity().getSupportFragmentManager()
                               .beginTransaction()
                               .replace(layout.getId(), cameraSettingFragment)
                               .addToBackStack("CameraSettingFragment")
                               .commitAllowingStateLoss();
                   }
            );
        } else {
            //not initialized or not logged in yet
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"There is problem with Yi plugin"));
        }
    }
    /**
     * Needs both the initialized and the logged-in flag. Without the camera permission, it parks
     * the reply context and asks for the permission, and onRequestPermissionResult then shows the
     * bind fragment or reports the refusal. With the permission already granted, it shows the
     * fragment directly.
     */
    private synchronized void bindDevice(CallbackContext callbackContext){
        if (this.isInited && this.isLoggedIn) {
            if(!this.cordova.hasPermission(Manifest.permission.CAMERA))
            {
                YiVideoStream.bindCallbackContext = callbackContext;
                // The grant or refusal arrives in onRequestPermissionResult on this plugin.
                this.cordova.requestPermission(this,0xDEAD,Manifest.permission.CAMERA);
            }else {
                this.cordova.getActivity().runOnUiThread(() -> {
                            // BindDevice
                            View layout = this.webView.getView();
                            OpenDeviceBindFragment openDeviceBindFragment = new OpenDeviceBindFragment();
                            this.cordova.getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(layout.getId(), openDeviceBindFragment)
                                    .addToBackStack("OpenDeviceBindFragment")
                                    .commitAllowingStateLoss();
                            // On this path the handler is installed after the transaction is
                            // committed, where the other paths install it first.
                            Thread.setDefaultUncaughtExceptionHandler(this);
                        }
                );
            }
        }else {
            //not initialized or not logged in yet
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"There is problem with Yi plugin"));
        }
    }
    /**
     * Logs the message, then hands the exception to the handler captured in pluginInitialize. If
     * none was captured, it is only logged.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(TAG,"Yi uncaughtException called: "+e.getMessage());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * The callbacks are application-wide, so any activity that is created, started or resumed
     * makes this instance the SDK's back-button listener again.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        YiCameraSdk.setOnFragmentBackBtnListener(this);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        YiCameraSdk.setOnFragmentBackBtnListener(this);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        YiCameraSdk.setOnFragmentBackBtnListener(this);
    }

    /**
     * Pause, stop, state saving and destruction need no action here.
     */
    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
