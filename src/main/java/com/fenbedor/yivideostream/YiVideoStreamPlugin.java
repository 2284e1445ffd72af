package com.fenbedor.yivideostream;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.bindcamera.OpenDeviceBindFragment;
import com.syvolin.cloud.newCloud.event.InitCloudLineItemEvent;
import com.syvolin.player.CameraSettingFragment;
import com.syvolin.player.FileProvider7;
import com.syvolin.player.OpenDoorbellTalkFragment;
import com.syvolin.player.StartCameraPlayerFragment;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCallback;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Registers the plugin as "YiVideoStream". The "camera" alias is the key that bindDevice and
 * bindDeviceCallback pass to getPermissionState and requestPermissionForAlias, so the strings must
 * stay equal.
 */
@CapacitorPlugin(
    name = "YiVideoStream",
    permissions = {
        @Permission(
            strings = { Manifest.permission.CAMERA },
            alias = "camera"
        )
    }
)

/*
  YiVideostream class
 */
public class YiVideoStreamPlugin extends Plugin implements
// plugin implements to handle uncaught exception on UI thread
        Thread.UncaughtExceptionHandler,
        // YI Callback to  show album
        YiCameraSdk.OnViewAlbumClickedListener,
        // YI Callback to handle back button
        YiCameraSdk.OnFragmentBackBtnListener,
        // YI Callback to set authentication
        YiCameraSdk.OnUserVerifyListener,
        // callbacks to handle activity lifecycle
        Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "YiVideoStream";
    // Yi cloud app ID
    private static final String appid = "YOUR_YI_APP_ID";
    // YI initialization status
    static boolean isInited = false;
    // login status
    static boolean isLoggedIn = false;
    // list of devices registered under user
    static List<DeviceInfo> deviceInfos;
    // callback method for login
    static String loginCallbackId;
    // callback method for bind camera
    static String bindCallbackId;

    // Holds the InitCloudLineItemEvent subscription from registerBus.
    private Disposable rx;
    // Default handler that was in place before this plugin took over.
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static boolean previousHandlerTaken;

    @Override
    public void OnViewAlbumClicked(String uid, int type, String filepath) {
        // The uid is not used; only the media type and path decide what is opened.
        showInPhoneAlbum(type, filepath);
    }

    private void showInPhoneAlbum(int type, String url) {
        Application application = getActivity().getApplication();
        // Does nothing for a null or empty path.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // content URIs are opened as given, while plain file paths go through FileProvider7 to
            // get a shareable URI. If the type is neither video nor photo, the intent is started
            // with no data.
            if (url.startsWith("content://")) {
                if (type == YiCameraSdk.MEDIA_VIDEO) {
                    intent.setDataAndType(Uri.parse(url), "video/*");
                } else if (type == YiCameraSdk.MEDIA_PHOTO) {
                    intent.setDataAndType(Uri.parse(url), "image/*");
                }
            } else if (type == YiCameraSdk.MEDIA_VIDEO) {
                intent.setDataAndType(FileProvider7.getUriForFile(application, new File(url)), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (type == YiCameraSdk.MEDIA_PHOTO) {
                intent.setDataAndType(FileProvider7.getUriForFile(application, new File(url)), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            getActivity().startActivity(intent);
        }
    }
    private void registerBus() {
        // The subscription is kept in rx. On the main thread it hides whichever cloud-storage
        // views the event carries, and it skips the ones that are null.
        rx = RxBus.getDefault().toObservable(InitCloudLineItemEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event.llCloudStorage != null) {
                        event.llCloudStorage.setVisibility(View.GONE);
                    }
                    if (event.btnLearnMore != null) {
                        event.btnLearnMore.setVisibility(View.GONE);
                    }
                    if (event.txtLearnMore != null) {
                        event.txtLearnMore.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void load() {
        // initialize plugin
        Log.d(TAG, "Yi pluginInitialize called");
        Application application = getActivity().getApplication();
        // register activity to get lifecycle callback
        application.registerActivityLifecycleCallbacks(this);
        // set uncaught exception handler for UI thread
        // Taken once per process, so a later load never hands on to a handler that hands back.
        if (!previousHandlerTaken) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            previousHandlerTaken = true;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        // These flags are static, so they outlive a plugin instance. SDK setup and the bus
        // subscription run once per process even if load runs again.
        if (!isInited) {
            PreferenceUtil.initInstance(application);
            YiCameraSdk.setEnv(YiCameraSdk.Env.RELEASE);
            // The SDK is initialised after PreferenceUtil, and its listeners are attached right
            // after. Keep this order when adding setup steps.
            YiCameraSdk.init(application, appid);
            YiCameraSdk.setDebug(false);
            YiCameraSdk.setOnFragmentBackBtnListener(this);
            YiCameraSdk.setOnUserVerifyListener(this);
            YiCameraSdk.setOnViewAlbumClickedListener(this);
            isInited = true;
            registerBus();
        }
    }

    @Override
    protected void handleOnDestroy() {
        super.handleOnDestroy();
        getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    // YI callback to handle fragment back button
    @Override
    public void OnFragmentBackBtn(int type) {
        getActivity().runOnUiThread(() -> {
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            if (type == YiCameraSdk.BIND_FRAGMENT) {
                // POP_BACK_STACK_INCLUSIVE pops the named entry as well as anything above it. Each name must match the addToBackStack
                // name used when that fragment was committed.
                supportFragmentManager.popBackStack("OpenDeviceBindFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (type == YiCameraSdk.CAMERA_PLAY_FRAGMENT) {
                supportFragmentManager.popBackStack("StartCameraPlayerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (type == YiCameraSdk.CAMERA_SETTINGS_FRAGMENT) {
                supportFragmentManager.popBackStack("CameraSettingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // The delete variant comes from the same settings screen, so it pops the same entry.
            if (type == YiCameraSdk.CAMERA_SETTINGS_FRAGMENT_DELETE) {
                supportFragmentManager.popBackStack("CameraSettingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (type == YiCameraSdk.DOORBELL_TALK_FRAGMENT) {
                supportFragmentManager.popBackStack("OpenDoorbellTalkFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }
    // YI callback result
    @Override
    public void OnUserVerifyResult(boolean result, int code) {
        // A null id means no login is pending, so the result is ignored. The id is cleared
        // afterwards so that a repeated result cannot settle the same call twice.
        if (loginCallbackId != null) {
            // The saved call can be found here only because login set keepAlive before returning.
            PluginCall savedCall = bridge.getSavedCall(loginCallbackId);
            if (result) {
                // success
                savedCall.resolve();
            } else {
                // error
                savedCall.reject("YiVideoStream OnUserVerifyResult", String.valueOf(code));
            }
            this.bridge.releaseCall(savedCall); // release saved call
        }
        if (!result) {
            isLoggedIn = false;
        }
        loginCallbackId = null;
    }

    /*
    login method
    DESC: log a user into Yi cloud based on openid and token
    PARAM: PluginCall call
        - call contains parameters(openID and token) passed from javascipt
    */
    @PluginMethod
    public void login(PluginCall call) {
        String openID = call.getString("openID");
        String token = call.getString("token");
        // keep connection alive for communication
        call.setKeepAlive(true);
        Log.d(TAG, "Yi Login called");
        // store callback id for future use
        loginCallbackId = call.getCallbackId();
        // the SDK keeps one verify listener: this login's plugin takes it
        YiCameraSdk.setOnUserVerifyListener(this);
        // The flag is set as the credentials are handed to the SDK, not when OnUserVerifyResult
        // reports the outcome, which clears it on a failure. It gates refreshDevices, openSettings
        // and bindDevice.
        isLoggedIn = true;
        // set user info to YI
        YiCameraSdk.setUserInfo(openID, token);
    }

    /*
    getPreview
    DESC: gets image preview of the camera with given UID
    PARAM: PluginCall call
        - call contains parameters (cameraDID) passed to the function
    */
    @PluginMethod
    public void getPreview(PluginCall call) {
        Application application = getActivity().getApplication();
        // keep connection alive
        call.setKeepAlive(true);
        // get camera uid
        String cameraUID = call.getString("cameraDID");
        Log.d(TAG, "IMAGE PREVIEW UID: " + cameraUID);
        // YI function to get the preview image of camera
        YiCameraSdk.lastFrameImageWithUid(application, cameraUID, new YiCallback<Bitmap>(){
            @Override
            public void onSuccess(Bitmap bitmap) {
                // compress the bitmap to PNG bytes
                ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
                byte[] bytes = pngStream.toByteArray();
                // get image in base64 data
                String base64Data = Base64.encodeToString(bytes, Base64.DEFAULT);
                // create json object to pass as result to JS
                JSObject obj = new JSObject();
                Log.d(TAG, "IMAGE PREVIEW: " + base64Data);
                // put the base64 data as json
                obj.put("bs64data", base64Data);
                // send success to JS
                call.resolve(obj);
                // The call was kept alive, so it must be released after resolving or it stays
                // saved on the bridge.
                bridge.releaseCall(call);
            }

            // error from the yi service
            @Override
            public void onFail(int code, String msg) {
                // send error to JS
                call.reject("error with  code:" + String.valueOf(code) + " msg:" + msg);
                // Failure also releases the call, which keeps the saved-call set from growing.
                bridge.releaseCall(call);
            }
        });
    }

    /*
    cameraOn
    DESC: is called to stream video live stream
    PARAM: PluginCall call
        - call contains parameters (cameraDID) passed to the function
        - call is the callback to be stored and used for responding
    */
    @PluginMethod
    public synchronized void cameraOn(PluginCall call) {
        String uid = call.getString("cameraDID");
        Log.d(TAG, "Yi cameraOn called with uid =" + uid);
        // keep connection alive
        call.setKeepAlive(true);
        // UI should be run on main thread
        getActivity().runOnUiThread(() -> {
            // The default handler is set again before each SDK fragment is built, so this plugin
            // is the process-wide handler at that point.
            Thread.setDefaultUncaughtExceptionHandler(YiVideoStreamPlugin.this);
            // get webview to update fragment
            final View v = this.bridge.getWebView();
            /*
                Initializing StartCameraPlayerFragment
                call to start stream
             */
            Fragment fragment = StartCameraPlayerFragment.newInstance(uid,
                    // callback for YI results
                    (success, response) -> {
                        // Settles the kept-alive call with the player's first result and then
                        // releases it.
                        if (!success) {
                            // error
                            call.reject(response);
                        } else {
                            // success
                            call.resolve();
                        }
                        bridge.releaseCall(call);
                    });
            // replace web view to load stream frame and controlls
            getActivity().getSupportFragmentManager().beginTransaction().replace(
                v.getId(), fragment).addToBackStack("StartCameraPlayerFragment")
                    .commitAllowingStateLoss();
        });


    }

    @PluginMethod
    public synchronized void doorbellCall(PluginCall call) {
        String uid = call.getString("cameraDID");
        Log.d(TAG, "Yi doorbellCall called with uid =" + uid);
        call.setKeepAlive(true);
        // The doorbell screen follows the same pattern as cameraOn. Its back-stack name must match
        // the one handled in OnFragmentBackBtn.
        getActivity().runOnUiThread(() -> {
            Thread.setDefaultUncaughtExceptionHandler(YiVideoStreamPlugin.this);
            final View v = this.bridge.getWebView();
            Fragment fragment = OpenDoorbellTalkFragment.newInstance(uid, new YiCameraSdk.Callback() {
                @Override
                public void onResult(boolean isSuccess, String reason) {
                    if (!isSuccess) {
                        call.reject(reason);
                    } else {
                        call.resolve();
                    }
                    // Releases the call once the first talk result arrives.
                    bridge.releaseCall(call);
                }
            });
            getActivity().getSupportFragmentManager().beginTransaction().replace(v.getId(), fragment)
                    .addToBackStack("OpenDoorbellTalkFragment").commitAllowingStateLoss();
        });
    }

    /*
    refreshDevices
    DESC: update the list of devices connected to the plugin YI instance
    PARAM: PluginCall call
        - call is the callback to be stored and used for responding
    */
    @PluginMethod
    public synchronized void refreshDevices(PluginCall call) {
        // If init or login has not happened, the call resolves without fetching and deviceInfos
        // keeps its previous value, which may be null.
        Log.d(TAG, "Yi refreshDevices called");
        // YI needs to be initialized and user should be logged in
        if (isInited && isLoggedIn) {
            // keep connection alive after the response
            call.setKeepAlive(true);
            // get device lists from YI service
            YiCameraSdk.getDeviceList()
                .subscribe(devices -> {
                    // callback for success
                    // assign list of devices to static field
                    deviceInfos = devices;
                    Log.d(TAG, "Yi refreshDevices successful");
                    // send success result to JS
                    call.resolve();
                    call.release(bridge);
                }, e -> {
                    // callback for error
                    // send error to JS
                    call.reject("Yi refreshDevices unsuccessful: "+e.getMessage());
                    call.release(bridge);
                    Log.d(TAG, "Yi refreshDevices unsuccessful");
                });
        } else {
            // plugin initialization and authentication not completed
            // send success
            call.resolve();
        }
    }
    /*
    openSettings
    DESC: opens settings page for a camera and takes it to foreground
    PARAM: PluginCall call
        - call contains parameters (cameraDID) passed to the function
        - call is callback to be used for response
    */
    @PluginMethod
    public synchronized void openSettings(PluginCall call) {
        // get UID from arguments
        String uid = call.getString("cameraDID");
        Log.d(TAG, "Yi openSettings called with uid =" + uid);
        // YI must be initialized and user must be logged in
        if (isInited && isLoggedIn) {
            // keep connection alive
            call.setKeepAlive(true);
            // YI UI should be run on Main thread
            getActivity().runOnUiThread(() -> {
                // set thread UI handler
                Thread.setDefaultUncaughtExceptionHandler(YiVideoStreamPlugin.this);
                // get web view to update the pager to settings
                final View v = this.bridge.getWebView();
                // instantiate settings pager
                Fragment fragment = CameraSettingFragment.newInstance(uid);
                // update the pager with the camera setting UI
                getActivity().getSupportFragmentManager().beginTransaction().replace(
                        v.getId(), fragment).addToBackStack("CameraSettingFragment").commitAllowingStateLoss();
                // Resolves as soon as the transaction is committed, not when the settings screen
                // closes.
                call.resolve();
                bridge.releaseCall(call);
            });
        } else {
            // error
            call.reject("There is problem with Yi plugin");
        }
    }

    /*
    bindDevice
    DESC: opens the device binding page, requesting camera permission first if needed
    */
    @PluginMethod
    public synchronized void bindDevice(PluginCall call) {
        if (isInited && isLoggedIn) {
            // When permission is missing, Capacitor later passes the same call to
            // bindDeviceCallback. The callback name must match that method.
            if (getPermissionState("camera") != PermissionState.GRANTED) {
                requestPermissionForAlias("camera", call, "bindDeviceCallback");
            } else {
                openBindDeviceFragment(call);
            }
        } else {
            // error
            call.reject("There is problem with Yi plugin");
        }
    }
    @PermissionCallback
    private void bindDeviceCallback(PluginCall call) {
        if (getPermissionState("camera") == PermissionState.GRANTED) {
            openBindDeviceFragment(call);
        } else {
            // Reached when the user denies the camera permission.
            call.reject("Permission is required to take a picture");
        }
    }
    private void openBindDeviceFragment(PluginCall call) {
        // keepAlive is paired with the resolve and release below, on the UI thread.
        call.setKeepAlive(true);
        // YI UI should be run on Main thread
        getActivity().runOnUiThread(() -> {
            // get web view to replace with the bind page
            final View v = this.bridge.getWebView();
            // instantiate OpenDeviceBindFragment pager
            Fragment fragment = OpenDeviceBindFragment.newInstance("");
            // update the pager with the device bind UI
            getActivity().getSupportFragmentManager().beginTransaction().replace(
                            v.getId(), fragment).addToBackStack("OpenDeviceBindFragment").commitAllowingStateLoss();
            // set uncaught exception handler on UI Thread
            Thread.setDefaultUncaughtExceptionHandler(YiVideoStreamPlugin.this);
            call.resolve();
            this.bridge.releaseCall(call);
        });
    }

    // UI thread error handling method
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logs, then hands the exception to the previous default handler.
        Log.d(TAG, "Yi uncaughtException called: " + ex.getMessage());
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    // Activity lifecycle resume method for YI
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Any activity resuming in the app registers this instance again as the back-button
        // listener, in case another one was set meanwhile.
        takeBackBtn(activity);
    }

    // An activity that handles the SDK's back button itself (PlayerActivity) keeps it.
    private void takeBackBtn(Activity activity) {
        if (!(activity instanceof YiCameraSdk.OnFragmentBackBtnListener)) {
            YiCameraSdk.setOnFragmentBackBtnListener(this);
        }
    }

    /* Activity Lifecycler Callbacks - YI implementation */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // Registering again on create and start covers activities that never reach resume.
        takeBackBtn(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        takeBackBtn(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // nothing
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // nothing
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        // nothing
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // nothing
    }
}
